/*
 * Each test starts a fresh ConsoleHarness in the JUnit temp folder, sometimes after writing
 * config.yml, shop.yml, catalog.yml or soulsteal-data.json there, then plays join, command, click,
 * kill and tick lines and checks the printed lines. said needs whole lines to match exactly, while
 * shows joins the output and looks for fragments, so screen and inventory listings can be matched
 * in part. A few tests reach past the console into the mod's data store or a player's inventory to
 * fake elapsed time or fill slots.
 */
package com.g2806.soulsteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.contract.ContractCatalog;
import com.g2806.soulsteal.data.StoredBounty;
import com.g2806.soulsteal.shop.ShopCatalog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per job of the mod, each played as console lines on the stand-in server. */
class JobsTest {
    /**
     * JUnit gives each test its own empty folder, so no config or data file carries over between
     * tests.
     */
    @TempDir
    Path dir;

    /** Asserts that the line printed each of the expected lines. */
    private static void said(ConsoleHarness h, String line, String... expected) {
        // Running a single line here means the output checked belongs to that line alone.
        List<String> out = h.run(line);
        for (String text : expected) {
            // List.contains needs an exact line, including the speaker prefix such as "alice: ".
            assertTrue(out.contains(text), () -> line + " printed " + out + ", not: " + text);
        }
    }

    /** Asserts that what the line printed holds each fragment. */
    private static void shows(ConsoleHarness h, String line, String... fragments) {
        // Joining with newlines lets a fragment match part of any one line.
        String out = String.join("\n", h.run(line));
        for (String fragment : fragments) {
            assertTrue(out.contains(fragment), () -> line + " printed\n" + out + "\nnot: " + fragment);
        }
    }

    private Path data() {
        // The data file sits beside the three YAML files under config/soulsteal/.
        return dir.resolve("config/soulsteal/soulsteal-data.json");
    }

    @Test
    void startWritesTheDefaultsAndTheStopSaveLoadsAtTheNextStart() throws IOException {
        // Nothing was written to the folder beforehand, so the start has to create every file.
        ConsoleHarness h = new ConsoleHarness(dir);
        Path folder = data().getParent();
        for (Map.Entry<String, String> file : Map.of("config.yml", SoulStealConfig.defaultYaml(), "shop.yml", ShopCatalog.defaultYaml(),
                "catalog.yml", ContractCatalog.defaultYaml()).entrySet()) {
            // Each file on disk must equal its default text exactly.
            assertEquals(file.getValue(), Files.readString(folder.resolve(file.getKey())), file.getKey());
        }
        assertTrue(Files.exists(data()));

        h.run("join alice", "console /souls add alice 70", "alice /souls scoreboard on");
        // Both changes were saved at once; without the file, only the save at stop can carry them over.
        Files.delete(data());
        // With the data file deleted, only stop can write the balance and scoreboard setting
        // again; the next harness then reads them from the same folder.
        h.run("stop");
        ConsoleHarness next = new ConsoleHarness(dir);
        next.run("join alice");
        said(next, "alice /souls", "alice: [Soul Steal] Your balance is 70 souls.");
        said(next, "alice /souls scoreboard", "alice: [Soul Steal] Your Soul Steal scoreboard is enabled.");
    }

    @Test
    void balanceOfOthersNeedsTheAdminNodeOrTheConsole() throws IOException {
        // The UUID is derived from "OfflinePlayer:carol" as the joined carol's own UUID is
        // expected to be, so the seeded grant below applies to her.
        UUID carol = UUID.nameUUIDFromBytes("OfflinePlayer:carol".getBytes(StandardCharsets.UTF_8));
        // Seeding soulsteal.admin before the start lets it load with the rest of the data file.
        ConsoleHarness.writeConfig(dir, "soulsteal-data.json", "{\"grantedPermissions\": {\"" + carol + "\": {\"soulsteal.admin\": true}}}");
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join carol", "console /souls add alice 12");

        said(h, "alice /souls", "alice: [Soul Steal] Your balance is 12 souls.");
        said(h, "alice /soul balance", "alice: [Soul Steal] Your balance is 12 souls.");
        // Without the admin node, alice gets the same reply as for an unknown command.
        said(h, "alice /souls balance carol", "alice: Unknown or incomplete command: souls balance carol");
        said(h, "carol /souls balance alice", "carol: [Soul Steal] alice has 12 souls.");
        said(h, "console /souls balance alice", "console: [Soul Steal] alice has 12 souls.");
    }

    @Test
    void payMovesSoulsAndTellsBothPlayers() {
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob", "console /souls add alice 100");

        // Pay prints to both players in one run, so both lines are checked from the same output.
        said(h, "alice /souls pay bob 30", "alice: [Soul Steal] Transferred 30 souls to bob.", "bob: [Soul Steal] alice sent you 30 souls.");
        said(h, "alice /souls", "alice: [Soul Steal] Your balance is 70 souls.");
        said(h, "bob /souls", "bob: [Soul Steal] Your balance is 30 souls.");
    }

    @Test
    void shopScreensSellEveryKindOfReward() throws IOException {
        // The default catalog plus a category of 19 free entries, one more than a 3-row page holds.
        StringBuilder shop = new StringBuilder(ShopCatalog.defaultYaml()).append("  bulk:\n    items:\n");
        // Slots 0..18 give 19 entries, so stone18 is the one left over for page 2.
        for (int i = 0; i < 19; i++) {
            shop.append("      stone").append(i).append(": {slot: ").append(i).append(", rewards: [{item: \"minecraft:stone\"}]}\n");
        }
        ConsoleHarness.writeConfig(dir, "shop.yml", shop.toString());
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "console /souls add alice 10000", "alice /souls shop");

        // The added bulk category shows up in slot 3 after the default categories, with a book
        // icon.
        shows(h, "screen alice", "screen: Soul Shop", "0 minecraft:compass x1 \"Utility\"", "3 minecraft:book x1 \"bulk\"");
        h.run("click alice 3");
        shows(h, "screen alice", "screen: Soul Shop - bulk", "Page 1 of 2");
        // Clicking slot 25 turns to page 2, where stone18 is listed first, at slot 0.
        h.run("click alice 25");
        shows(h, "screen alice", "0 minecraft:paper x1 \"stone18\"", "Page 2 / 2");

        // These three clicks lead from page 2 of bulk back to the Diamond Supply amount picker.
        h.run("click alice 18", "click alice 0", "click alice 0");
        shows(h, "screen alice", "screen: Soul Shop - Diamond Supply", "Selected amount: 1");
        h.run("click alice 14");
        // Slot 14 raised the amount from 1 to 2, and 50 souls for 2 means 25 each.
        said(h, "click alice 22", "alice: [Soul Steal] Purchased 2x Diamond Supply for 50 souls.");
        said(h, "inv alice", "  0 minecraft:diamond x2");

        said(h, "click alice 1", "alice: [Soul Steal] Purchased Hunter Pack for 150 souls.");
        // 3600 ticks is 3 minutes at 20 ticks per second.
        said(h, "effects alice", "  minecraft:speed 3600 ticks, amplifier 0");

        h.run("alice /souls shop unlocks");
        said(h, "click alice 0", "alice: [Soul Steal] Purchased Nickname Access for 1000 souls.");
        // The permission from Nickname Access is stored in the data file, saved right after the
        // purchase.
        assertTrue(Files.readString(data()).contains("\"example.nick\": true"));
        // The stand-in has no LuckPerms "lp" command, so its refusal shows the line the console ran.
        said(h, "click alice 1", "console: Unknown or incomplete command: lp user alice parent add vip",
                "alice: [Soul Steal] Purchased VIP Rank for 5000 souls.");

        h.run("alice /souls shop utility_commands");
        said(h, "click alice 0", "alice: [Server] alice just opened a starter crate purchased with souls.",
                "alice: [Soul Steal] Purchased Starter Crate for 250 souls.");
        // 10000 - 50 - 150 - 1000 - 5000 - 250 = 3550, one deduction per purchase above.
        said(h, "alice /souls", "alice: [Soul Steal] Your balance is 3550 souls.");
    }

    @Test
    void bountiesAreClaimedByKillsPaidOnExpiryAndClearedOnOtherDeaths() throws IOException {
        // A zero cooldown lets alice place three bounties on bob within this test.
        ConsoleHarness.writeConfig(dir, "config.yml", "bounties:\n  placement_cooldown_seconds: 0\n");
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob", "join carol", "console /souls add alice 500");

        // The announcement reaches carol, a player with no part in the bounty; 2h is the default
        // duration of 7200 seconds.
        said(h, "alice /souls bounty place bob 100", "carol: [Soul Steal] alice placed a 100 soul bounty on bob for 2h.");
        said(h, "alice /souls bounty list", "alice: [Soul Steal] Active bounties: 1", "alice: - bob | 100 souls | by alice | expires in 2h");
        said(h, "kill carol bob", "bob: [Soul Steal] carol claimed 100 bounty souls from bob.");
        // carol started at zero: 25 for the kill plus the 100 bounty.
        said(h, "carol /souls", "carol: [Soul Steal] Your balance is 125 souls.");

        h.run("alice /souls bounty place bob 40");
        // Time passes: the stored bounty is made due now.
        h.mod.permissionService().dataStore().data().activeBounties().replaceAll(b -> new StoredBounty(
                b.id(), b.placerUuid(), b.placerName(), b.targetUuid(), b.targetName(), b.soulValue(), b.createdAtEpochMillis(), 0L));
        // bob earns half of the 40, the default survivor_reward_percent of 0.5.
        said(h, "tick 20", "bob: [Soul Steal] You survived a bounty and earned 20 souls.",
                "alice: [Soul Steal] bob survived a bounty and earned 20 souls.");

        h.run("alice /souls bounty place bob 30");
        // A death without a killer clears bob's 30 soul bounty and pays nobody.
        said(h, "die bob", "bob: [Soul Steal] Active bounties on you were cleared because no player claimed them.");
        said(h, "alice /souls bounty list", "alice: [Soul Steal] There are no matching active bounties.");
        // alice placed 100, 40 and 30 from her 500, leaving 330; nothing came back to her.
        said(h, "alice /souls", "alice: [Soul Steal] Your balance is 330 souls.");
    }

    @Test
    void scoreboardShowsTheSidebarAndTheBountyBossBarOnTicks() {
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob", "console /souls add alice 100");

        // The scoreboard starts disabled, so the toggle below turns it on.
        said(h, "bob /souls scoreboard", "bob: [Soul Steal] Your Soul Steal scoreboard is disabled.");
        said(h, "bob /souls scoreboard toggle", "bob: [Soul Steal] Scoreboard HUD enabled.");
        h.run("console /souls add bob 7", "alice /souls bounty place bob 50");
        // No tick has run since the toggle, so the sidebar still shows 0 souls and no bounty
        // lines.
        assertEquals(List.of("  sidebar: Soul HUD", "  sidebar: Souls 0"), h.run("hud bob"));
        h.run("tick 20");
        // After a tick the sidebar catches up with bob's 7 souls and the 50 soul bounty.
        shows(h, "hud bob", "sidebar: Souls 7", "sidebar: Bounties 1", "sidebar: Wanted 50", "bossbar: Bounty on You 50 souls");

        said(h, "bob /souls scoreboard off", "bob: [Soul Steal] Scoreboard HUD disabled.");
        List<String> hud = h.run("tick 20", "hud bob");
        // Turning the scoreboard off removes only the sidebar; the boss bar stays because bob
        // still has a bounty.
        assertFalse(hud.stream().anyMatch(line -> line.contains("sidebar")), hud::toString);
        assertTrue(hud.stream().anyMatch(line -> line.contains("bossbar")), hud::toString);
    }

    @Test
    void topListsBalancesByPage() throws IOException {
        // page_size 1 puts one player on each page, so two players make two pages.
        ConsoleHarness.writeConfig(dir, "config.yml", "hud:\n  leaderboard:\n    page_size: 1\n");
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob", "console /souls set alice 50", "console /souls set bob 10");

        // Highest balance first, and rank numbers go on across pages: bob is #2 on page 2.
        assertEquals(List.of("bob: [Soul Steal] Soul leaderboard page 1/2", "bob: #1 alice - 50 souls"), h.run("bob /souls top"));
        assertEquals(List.of("bob: [Soul Steal] Soul leaderboard page 2/2", "bob: #2 bob - 10 souls"), h.run("bob /souls top 2"));
    }

    /** Rewrites the expiry stored on the player's tracker compasses, as if time had passed. */
    private static void trackerExpiresAt(ConsoleHarness h, String player, long expiresAt) {
        // Every slot holding class_1802.field_8251 gets its SoulStealTrackerExpiresAt value set,
        // in epoch milliseconds as compared with System.currentTimeMillis().
        class_1661 inventory = h.player(player).method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (inventory.method_5438(slot).method_31574(class_1802.field_8251)) {
                class_9279.method_57452(class_9334.field_49628, inventory.method_5438(slot), nbt -> nbt.method_10544("SoulStealTrackerExpiresAt", expiresAt));
            }
        }
    }

    @Test
    void trackerCompassIsGivenRefreshedAndExpires() {
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob", "join carol");

        said(h, "console /souls tracker give alice bob", "alice: [Soul Steal] You received a tracker compass for 15m.",
                "console: [Soul Steal] Gave a tracker compass to alice for bob.");
        // Killing bob also gives carol a compass that tracks him.
        said(h, "kill carol bob", "carol: [Soul Steal] You received a tracker compass for 15m.");
        shows(h, "inv carol", "minecraft:compass x1 \"Soul Tracker: bob\"");
        // Filling every slot of bob's inventory leaves no room for the compass he earns next, so
        // it is dropped instead.
        class_1661 full = h.player("bob").method_31548();
        for (int slot = 0; slot < full.method_5439(); slot++) {
            full.method_5447(slot, new class_1799(class_1802.field_8407, 64));
        }
        h.run("kill bob carol");
        shows(h, "inv bob", "dropped minecraft:compass x1 \"Soul Tracker: carol\"");

        // One hour and 500 ms ahead, so the lore still reads about 1h after the tick.
        trackerExpiresAt(h, "alice", System.currentTimeMillis() + 3_600_500L);
        h.run("tick 20");
        shows(h, "inv alice", "minecraft:compass x1 \"Soul Tracker: bob\" | Tracks your last victim while the timer lasts. | Expires in about 1h");
        // One millisecond in the past makes the next tick remove the compass.
        trackerExpiresAt(h, "alice", System.currentTimeMillis() - 1L);
        said(h, "tick 20", "alice: [Soul Steal] A tracker compass expired and vanished from your inventory.");
        // An empty listing shows the expired compass was the only thing alice held.
        assertEquals(List.of(), h.run("inv alice"));
    }

    @Test
    void contractsPayForMiningAndHuntingButNotForOwnBlocks() throws IOException {
        // Two contracts: mining needs 2 iron ores for 50 souls, hunting 1 zombie for 30.
        ConsoleHarness.writeConfig(dir, "catalog.yml", """
                contracts:
                  - {id: iron, name: Iron Job, type: mining, target: "minecraft:iron_ore", amount: 2, reward: 50}
                  - {id: zombies, name: Zombie Job, type: hunting, target: "minecraft:zombie", amount: 1, reward: 30}
                """);
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "alice /souls contracts");

        shows(h, "screen alice", "0 minecraft:iron_pickaxe x1 \"Mining Contracts\"", "1 minecraft:zombie_head x1 \"Hunting Contracts\"");
        h.run("click alice 0");
        said(h, "click alice 0", "alice: Selected contract: Iron Job");
        // The ore alice placed at 0 64 0 earns nothing; only the one at 1 64 0 counts.
        h.run("place alice iron_ore 0 64 0", "break alice iron_ore 0 64 0", "break alice iron_ore 1 64 0");
        // Ore placed where grass was is still alice's own block, so progress stays at 1/2.
        h.run("place alice short_grass 3 64 0", "place alice iron_ore 3 64 0", "break alice iron_ore 3 64 0");
        said(h, "alice /souls contracts selected", "alice: [Soul Steal] Selected contract: Iron Job 1/2 souls reward 50");
        // The second unplaced ore completes the contract and pays 50.
        said(h, "break alice iron_ore 2 64 0", "alice: Contract complete: Iron Job (+50 souls)");
        said(h, "alice /souls contracts clear", "alice: [Soul Steal] Cleared your selected contract.");
        said(h, "alice /souls contracts selected", "alice: [Soul Steal] You do not have a selected contract.");

        h.run("alice /souls contracts", "click alice 1");
        said(h, "click alice 0", "alice: Selected contract: Zombie Job");
        said(h, "slay alice zombie", "alice: Contract complete: Zombie Job (+30 souls)");
        // Slot 52 of the contract screen clears the selected contract.
        said(h, "click alice 52", "alice: Cleared selected contract.");
        said(h, "alice /souls contracts selected", "alice: [Soul Steal] You do not have a selected contract.");
        // 50 from mining plus 30 from hunting.
        said(h, "alice /souls", "alice: [Soul Steal] Your balance is 80 souls.");
    }

    @Test
    void reloadAppliesAChangedConfigAndKeepsTheOldOneOnBadYaml() throws IOException {
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob");

        // The new file only takes effect through the reload below.
        ConsoleHarness.writeConfig(dir, "config.yml", "economy:\n  kill_reward: 40\n");
        said(h, "console /souls reload", "console: [Soul Steal] Reloaded Soul Steal configuration.");
        said(h, "kill alice bob", "alice: [Soul Steal] You gained 40 souls for killing bob.");

        // The unclosed flow sequence makes the file invalid YAML, so the reward of 40 stays in
        // force.
        ConsoleHarness.writeConfig(dir, "config.yml", "economy: [kill_reward: 99\n");
        said(h, "console /souls reload", "console: [Soul Steal] Failed to reload Soul Steal configuration. Check the server log for details.");
        said(h, "kill alice bob", "alice: [Soul Steal] You gained 40 souls for killing bob.");
    }

    @Test
    void setAddAndTakeChangeBalances() {
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob");

        said(h, "console /souls set alice 50", "console: [Soul Steal] Set alice to 50 souls.");
        said(h, "console /souls add alice 25", "console: [Soul Steal] Added 25 souls to alice. New balance: 75");
        said(h, "console /souls take alice 30", "console: [Soul Steal] Removed 30 souls from alice. New balance: 45");
        // Without op, bob gets the unknown command reply; after op bob, the same line works.
        said(h, "bob /souls add bob 5", "bob: Unknown or incomplete command: souls add bob 5");
        said(h, "alice /souls", "alice: [Soul Steal] Your balance is 45 souls.");
        h.run("op bob");
        said(h, "bob /souls add bob 5", "bob: [Soul Steal] Added 5 souls to bob. New balance: 5");
    }

    @Test
    void aPvpKillPaysTheKillerAndCostsTheVictim() {
        ConsoleHarness h = new ConsoleHarness(dir);
        h.run("join alice", "join bob", "console /souls set alice 100");

        // Penalty: flat 15 plus 10% of 100.
        said(h, "kill bob alice", "bob: [Soul Steal] You gained 25 souls for killing alice.",
                "alice: [Soul Steal] You lost 25 souls on death. Balance: 75");
        // bob started with nothing, so all 25 come from this kill.
        said(h, "bob /souls", "bob: [Soul Steal] Your balance is 25 souls.");
    }
}
