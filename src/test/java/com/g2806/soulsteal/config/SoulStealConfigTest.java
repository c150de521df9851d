/*
 * Checks SoulStealConfig.fromMap against a hand-built config, where documented takes the filler
 * item as its only parameter because the default YAML and an empty map differ only there. The
 * other tests give out-of-range and inverted numbers to check that each is clamped to its floor or
 * ceiling.
 */
package com.g2806.soulsteal.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.g2806.soulsteal.config.SoulStealConfig.*;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class SoulStealConfigTest {
    static SoulStealConfig of(String yaml) {
        return SoulStealConfig.fromMap(new Yaml().load(yaml));
    }

    static SoulStealConfig documented(String filler) {
        // a shortens the admin node, so the nodes built from it read as that node plus a suffix.
        String a = "soulsteal.admin";
        return new SoulStealConfig(
                new EconomyConfig(0, 1_000_000, 25, new DeathPenaltyConfig(15, 0.10, 5, 100), new TransferConfig(true, 1)),
                new BountyConfig(true, 25, 10_000, 7200, 600, 86_400, 0.5, 60, 5, 3),
                new TrackerConfig(true, 900, 20, false),
                new ContractConfig(true, true, new ContractHudConfig(true, "Active Contract"), 0),
                new ShopUiConfig("Soul Shop", 3, filler, 0, true, 64),
                new HudConfig(new ScoreboardConfig(true, false, "Soul HUD"), new BountyBossbarConfig(true, "Bounty on You"), new LeaderboardConfig(10)),
                new PermissionConfig(a, a + ".reload", "soulsteal.shop", "soulsteal.bounty", true, a + ".balance.others",
                        a + ".balance.set", a + ".balance.add", a + ".balance.take", "soulsteal.scoreboard", "soulsteal.leaderboard"));
    }

    @Test
    void defaultYamlAndAbsentKeysGiveDocumentedValues() {
        assertEquals(documented("minecraft:light_gray_stained_glass_pane"), of(SoulStealConfig.defaultYaml()));
        // An empty map gives the same values as the default YAML except for the black filler item.
        assertEquals(documented("minecraft:black_stained_glass_pane"), SoulStealConfig.fromMap(Map.of()));
    }

    @Test
    void outOfRangeNumbersAreFlooredOrClamped() {
        SoulStealConfig c = of("""
                economy: {starting_souls: -5, max_souls: 0, kill_reward: -3, transfer: {minimum: 0},
                  death_penalty: {flat: -1, percent: 1.5, minimum: -1, maximum: -1}}
                bounties: {min_value: 0, max_value: 0, default_duration_seconds: 5, min_duration_seconds: 1,
                  max_duration_seconds: 1, survivor_reward_percent: -0.2, placement_cooldown_seconds: -1,
                  max_active_per_target: 0, max_active_per_placer: -2}
                tracker: {duration_seconds: 1, update_interval_ticks: 0}
                contracts: {default_repeat_cooldown_seconds: -9}
                shop: {rows: 9, default_purchase_cooldown_seconds: -1, default_max_custom_amount: 0}
                hud: {leaderboard: {page_size: 0}}
                """);
        // max_souls 0 rises to 1, percent 1.5 falls to 1.0, and negative values become 0.
        assertEquals(new EconomyConfig(0, 1, 0, new DeathPenaltyConfig(0, 1.0, 0, 0), new TransferConfig(true, 1)), c.economy());
        // default duration 5 rises to 60, min duration 1 to 30, max duration 1 to 60, the negative
        // percent and cooldown to 0, and both per-target and per-placer limits to 1.
        assertEquals(new BountyConfig(true, 1, 1, 60, 30, 60, 0.0, 0, 1, 1), c.bounty());
        // A duration of 1 rises to 30 and an interval of 0 to 1.
        assertEquals(new TrackerConfig(true, 30, 1, false), c.tracker());
        assertEquals(0, c.contracts().defaultRepeatCooldownSeconds());
        // rows 9 is capped at 6 and max custom amount 0 rises to 1; the negative cooldown becomes
        // 0.
        assertEquals(new ShopUiConfig("Soul Shop", 6, "minecraft:black_stained_glass_pane", 0, true, 1), c.shop());
        assertEquals(1, c.hud().leaderboard().pageSize());
        assertEquals(2, of("shop: {rows: 1}").shop().rows());
    }

    @Test
    void invertedBountyRangesAreRepairedByRaisingTheMax() {
        // Each max below its min is raised to the min rather than swapped, so the values become
        // 500 and 500, and the durations 3600 and 3600.
        BountyConfig b = of("bounties: {min_value: 500, max_value: 100, min_duration_seconds: 3600, max_duration_seconds: 1800}").bounty();
        assertEquals(500, b.minValue());
        assertEquals(500, b.maxValue());
        assertEquals(3600, b.minDurationSeconds());
        assertEquals(3600, b.maxDurationSeconds());
    }
}
