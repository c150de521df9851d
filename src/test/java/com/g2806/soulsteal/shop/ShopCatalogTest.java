/*
 * Builds shop catalogs from YAML strings with SnakeYAML and checks which categories, items and
 * rewards parsing keeps, drops, defaults or clamps. Every test goes through shop(), which parses
 * the config first so its shop and permissions sections can shape the catalog. entries() flattens
 * the result in category-then-item order for comparison.
 */
package com.g2806.soulsteal.shop;

import static org.junit.jupiter.api.Assertions.*;

import com.g2806.soulsteal.config.SoulStealConfig;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ShopCatalogTest {
    static ShopCatalog shop(String yaml, String config) {
        SoulStealConfig c = SoulStealConfig.fromMap(new Yaml().load(config));
        return ShopCatalog.fromMap(new Yaml().load(yaml), c.shop(), c.permissions());
    }

    static List<ShopEntryDefinition> entries(ShopCatalog s) {
        return s.categories().stream().flatMap(c -> c.entries().stream()).toList();
    }

    /**
     * Wraps a reward list in a single category c and item i with an empty config; get(0) throws if
     * that lone item is dropped for having no usable reward.
     */
    static List<RewardDefinition> rewards(String rewards) {
        return entries(shop("categories: {c: {items: {i: {rewards: " + rewards + "}}}}", "{}")).get(0).rewards();
    }

    @Test
    void defaultShopHasThreeCategoriesAndFiveItems() {
        ShopCatalog s = shop(ShopCatalog.defaultYaml(), SoulStealConfig.defaultYaml());
        assertEquals(List.of("utility", "unlocks", "utility_commands"), s.categories().stream().map(ShopCategoryDefinition::key).toList());
        // The key is passed in upper case, so category() must match keys regardless of case.
        assertEquals("Command Hooks", s.category("UTILITY_COMMANDS").orElseThrow().name());
        List<ShopEntryDefinition> e = entries(s);
        // Each item is flattened to "id slot cost repeatable cooldown customAmount", so one list
        // of strings checks six fields of all five items, in YAML order.
        assertEquals(List.of("diamond_supply 10 25 true 0 true", "hunter_pack 11 150 true 60 false", "nickname_access 13 1000 false 0 false",
                        "vip_rank 14 5000 false 0 false", "starter_crate 15 250 true 0 false"),
                e.stream().map(x -> x.id() + " " + x.slot() + " " + x.cost() + " " + x.repeatable() + " " + x.cooldownSeconds() + " " + x.allowCustomAmount()).toList());
        assertEquals(List.of(
                List.of(new ItemRewardDefinition("minecraft:diamond", 1, "Diamond")),
                List.of(new ItemRewardDefinition("minecraft:golden_apple", 2, "Golden Apple"),
                        new EffectRewardDefinition("minecraft:speed", 180, 0, StackMode.ADD_DURATION, false, true, true, "Speed Boost")),
                List.of(new PermissionRewardDefinition("example.nick", true, true, "Nickname Permission")),
                List.of(new RankRewardDefinition("lp user %player% parent add vip", 20, true, "VIP Rank")),
                List.of(new CommandRewardDefinition("say %player% just opened a starter crate purchased with souls.", true, "Starter Crate Hook"))),
                e.stream().map(ShopEntryDefinition::rewards).toList());
    }

    @Test
    void rewardTypesIgnoreCaseUnknownOnesAreSkippedAndStackModeFallsBack() {
        // Seven inputs give five rewards. Type names match in any case, and teleport and the bare
        // number 5 are skipped. A map with only an item key becomes an item reward: its amount 0
        // is raised to 1 and the blank name gives way to display_name. An unknown stack_mode falls
        // back to REPLACE.
        assertEquals(List.of(
                        new CommandRewardDefinition("hi", true, null),
                        new ItemRewardDefinition("minecraft:dirt", 1, "Dirt"),
                        new EffectRewardDefinition("minecraft:speed", 60, 0, StackMode.MAX_DURATION, false, true, true, null),
                        new EffectRewardDefinition("minecraft:speed", 60, 0, StackMode.REPLACE, false, true, true, null),
                        new PermissionRewardDefinition("p", false, true, null)),
                rewards("[{type: command, command: hi}, {type: teleport}, {item: 'minecraft:dirt', amount: 0, name: ' ', display_name: Dirt},"
                        + " {type: Effect, stack_mode: max_duration}, {type: EFFECT, stack_mode: bogus}, {type: permission, node: p, value: false}, 5]"));
    }

    @Test
    void itemsWithoutUsableRewardsAreDroppedButTheirCategoryStays() {
        String yaml = """
                categories:
                  c: {items: {mixed: {rewards: [{type: rank, command: r}, {type: command, command: hi}]},
                      rank_only: {rewards: [{type: rank}]}, empty: {rewards: []}, scalar: 3}}
                  d: {items: {none: {}}}
                  bad: 3
                """;
        // With LuckPerms off, rank rewards are removed. mixed keeps only its command reward, and
        // the rank_only, empty and scalar items vanish. Category d stays with no entries, while
        // the scalar category bad is dropped.
        ShopCatalog off = shop(yaml, "permissions: {luckperms_enabled: false}");
        assertEquals(List.of("c", "d"), off.categories().stream().map(ShopCategoryDefinition::key).toList());
        assertEquals(List.of(), off.categories().get(1).entries());
        List<ShopEntryDefinition> e = entries(off);
        assertEquals(List.of("mixed"), e.stream().map(ShopEntryDefinition::id).toList());
        assertEquals(List.of(new CommandRewardDefinition("hi", true, null)), e.get(0).rewards());
        // Under the default config, rank rewards survive, so rank_only is kept and mixed starts
        // with its rank reward.
        e = entries(shop(yaml, "{}"));
        assertEquals(List.of("mixed", "rank_only"), e.stream().map(ShopEntryDefinition::id).toList());
        assertEquals(new RankRewardDefinition("r", 0, true, null), e.get(0).rewards().get(0));
    }

    @Test
    void slotIsClampedAndCooldownFallsBackToShopDefault() {
        List<ShopEntryDefinition> e = entries(shop("""
                categories: {c: {items: {
                  a: {slot: 60, rewards: [{}]},
                  b: {slot: -3, cooldown_seconds: 5, rewards: [{}]},
                  c: {cost: -1, cooldown_seconds: -1, max_custom_amount: 0, rewards: [{}]}}}}
                """, "shop: {default_purchase_cooldown_seconds: 30}"));
        // Slots are held to 0..53: 60 becomes 53, -3 becomes 0, and a missing slot is 0.
        assertEquals(List.of(53, 0, 0), e.stream().map(ShopEntryDefinition::slot).toList());
        // Item a sets no cooldown_seconds and takes the shop default of 30, b keeps 5, and c's -1
        // is raised to 0.
        assertEquals(List.of(30L, 5L, 0L), e.stream().map(ShopEntryDefinition::cooldownSeconds).toList());
        assertEquals(0L, e.get(2).cost());
        // A max_custom_amount of 0 is raised to 1, and item a, which sets none, gets 64. A cost of
        // -1 becomes 0.
        assertEquals(1, e.get(2).maxCustomAmount());
        assertEquals(64, e.get(0).maxCustomAmount());
    }
}
