/*
 * Each test writes the one-category shop SHOP, starts a harness, sets A to 100 souls and opens
 * category c, then clicks slots and checks what A is told and A's balance. The entries cover a
 * rank reward, a permission reward with store_fallback off, a non-repeatable item, a 90 second
 * cooldown item and a custom-amount item capped at 5, each costing 10.
 */
package com.g2806.soulsteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Purchases through clicks on the shop screens; category c shows its items in slots 0..4. */
class ShopRulesTest {
    static final String SHOP = """
            categories:
              c:
                items:
                  rank: {slot: 0, cost: 10, rewards: [{type: rank, priority: 5, command: "say ranked"}]}
                  perm: {slot: 1, cost: 10, rewards: [{type: permission, node: x.node, store_fallback: false}]}
                  once: {slot: 2, cost: 10, repeatable: false, rewards: [{type: item, item: "minecraft:diamond"}]}
                  cool: {slot: 3, cost: 10, cooldown_seconds: 90, rewards: [{type: item, item: "minecraft:diamond"}]}
                  bulk: {slot: 4, cost: 10, allow_custom_amount: true, max_custom_amount: 5, rewards: [{type: item, item: "minecraft:diamond"}]}
            """;
    @TempDir
    Path folder;
    ConsoleHarness harness;

    @BeforeEach
    void start() throws IOException {
        ConsoleHarness.writeConfig(folder, "shop.yml", SHOP);
        harness = new ConsoleHarness(folder);
        // /soul works here the same as /souls.
        harness.run("join A", "console /soul set A 100", "A /soul shop c");
    }

    /** Clicks the slot and returns what A was told. */
    private List<String> click(int slot) {
        // Only lines addressed to A are kept, so other output does not change the lists compared.
        return harness.run("click A " + slot).stream().filter(line -> line.startsWith("A: ")).toList();
    }

    private void assertScreenShows(String text) {
        assertTrue(harness.run("screen A").stream().anyMatch(line -> line.contains(text)), text);
    }

    @Test
    void failedGrantsRefundAndOneTimeOrCooldownEntriesRefuse() {
        assertEquals(List.of("A: [Server] ranked", "A: [Soul Steal] Purchased rank for 10 souls."), click(0));
        // A second rank of priority 5 is refused, and the 10 paid is refunded, leaving 90.
        assertEquals(List.of("A: [Soul Steal] You already own an equal or higher rank."), click(0));
        assertEquals(90, harness.balance("A"), "the failed grant is refunded");
        // With store_fallback false and no permissions backend, the purchase fails and is
        // refunded.
        assertEquals(List.of("A: [Soul Steal] No supported permissions backend was available for that reward."), click(1));
        assertEquals(90, harness.balance("A"));

        click(2);
        assertEquals(List.of("A: [Soul Steal] That shop entry is already unlocked on your account."), click(2));
        click(3);
        // 90 seconds shows as 1m 30s; rank, once and cool took 10 each, so 100 - 30 = 70.
        assertEquals(List.of("A: [Soul Steal] That item is on cooldown for another 1m 30s."), click(3));
        assertEquals(70, harness.balance("A"));
    }

    @Test
    void theAmountPickerStaysWithinMaxCustomAmountAndTheBalance() {
        click(4);
        assertScreenShows("Current max: 5");
        click(16);
        click(15);
        // Two raising clicks stop at 5, the max_custom_amount.
        assertScreenShows("Selected amount: 5");
        assertEquals(List.of("A: [Soul Steal] Purchased 5x bulk for 50 souls."), click(22));

        click(4);
        assertScreenShows("Current max: 5");
        harness.run("console /soul take A 15");
        // 50 spent and 15 taken leave 35, so the cap is 35 / 10 = 3 bundles.
        click(10);
        assertScreenShows("Selected amount: 1");
        click(20);
        assertScreenShows("Selected amount: 3");
        assertScreenShows("Current max: 3");
        harness.run("console /soul take A 10");
        // Taking 10 leaves 25, short of the 30 for 3, so nothing is bought and the balance stays.
        assertEquals(List.of("A: [Soul Steal] You do not have enough souls for that purchase."), click(22));
        assertEquals(25, harness.balance("A"));

        harness.run("console /soul set A 15");
        // 15 souls buy one bundle, leaving 5, which is too little for another; 5 + 1 diamonds make
        // 6.
        assertEquals(List.of("A: [Soul Steal] Purchased bulk for 10 souls."), click(4), "one bundle is bought without the picker");
        assertEquals(List.of("A: [Soul Steal] You do not have enough souls for that purchase."), click(4));
        assertEquals(5, harness.balance("A"));
        assertTrue(harness.run("inv A").contains("  0 minecraft:diamond x6"));
    }
}
