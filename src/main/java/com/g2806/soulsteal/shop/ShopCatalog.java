/*
 * Builds the shop catalog from a parsed config map. fromMap walks the categories section, then
 * each category's items section, and passes each item's rewards list to parseRewards, which turns
 * each reward map into one of the RewardDefinition records. Nested maps go through toStringMap
 * before any YamlConfigHelper lookup, so lookups always see string keys. Title, rows and filler
 * item come from the UI config rather than from the map, and so do the per-item defaults for
 * cooldown and max custom amount. defaultYaml supplies example text in the layout fromMap reads,
 * and category looks up a built category by key.
 */
package com.g2806.soulsteal.shop;

import com.g2806.soulsteal.config.SoulStealConfig;
import com.g2806.soulsteal.config.YamlConfigHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public record ShopCatalog(
        String title,
        int rows,
        String fillerItemId,
        List<ShopCategoryDefinition> categories
) {
    /**
     * Values that are not maps are skipped at every level (categories, items, rewards). An item
     * with no surviving rewards is dropped, but a category is still added when all of its items
     * were dropped.
     */
    public static ShopCatalog fromMap(Map<String, Object> root, SoulStealConfig.ShopUiConfig shopUiConfig, SoulStealConfig.PermissionConfig permissionConfig) {
        Map<String, Object> categoryRoot = YamlConfigHelper.section(root, "categories");
        List<ShopCategoryDefinition> categories = new ArrayList<>();

        for (Map.Entry<String, Object> categoryEntry : categoryRoot.entrySet()) {
            if (!(categoryEntry.getValue() instanceof Map<?, ?> rawCategoryMap)) {
                continue;
            }

            Map<String, Object> categoryMap = toStringMap(rawCategoryMap);
            Map<String, Object> itemRoot = YamlConfigHelper.section(categoryMap, "items");
            List<ShopEntryDefinition> entries = new ArrayList<>();

            for (Map.Entry<String, Object> itemEntry : itemRoot.entrySet()) {
                if (!(itemEntry.getValue() instanceof Map<?, ?> rawItemMap)) {
                    continue;
                }

                Map<String, Object> itemMap = toStringMap(rawItemMap);
                // A rank reward survives only when luckpermsEnabled is true. With it off, an item
                // whose rewards are all rank type ends up with an empty list and is skipped below.
                List<RewardDefinition> rewards = parseRewards(YamlConfigHelper.list(itemMap, "rewards"), permissionConfig.luckpermsEnabled());
                if (rewards.isEmpty()) {
                    continue;
                }

                // Slot is clamped into 0..53 whatever rows is, so 60 becomes 53 and -3 becomes 0.
                // Cost and cooldown floor at 0 and max_custom_amount floors at 1. A missing
                // cooldown or max amount takes the UI config default, and a missing name takes the
                // item's map key.
                entries.add(new ShopEntryDefinition(
                        itemEntry.getKey(),
                        Math.max(0, Math.min(53, YamlConfigHelper.intValue(itemMap, "slot", 0))),
                        YamlConfigHelper.string(itemMap, "icon", "minecraft:paper"),
                        YamlConfigHelper.string(itemMap, "name", itemEntry.getKey()),
                        YamlConfigHelper.stringList(itemMap, "description"),
                        Math.max(0L, YamlConfigHelper.longValue(itemMap, "cost", 0L)),
                        YamlConfigHelper.bool(itemMap, "repeatable", true),
                        Math.max(0L, YamlConfigHelper.longValue(itemMap, "cooldown_seconds", shopUiConfig.defaultPurchaseCooldownSeconds())),
                        YamlConfigHelper.bool(itemMap, "allow_custom_amount", false),
                        Math.max(1, YamlConfigHelper.intValue(itemMap, "max_custom_amount", shopUiConfig.defaultMaxCustomAmount())),
                        rewards
                ));
            }

            // The category name defaults to its map key and the icon to minecraft:book.
            categories.add(new ShopCategoryDefinition(
                    categoryEntry.getKey(),
                    YamlConfigHelper.string(categoryMap, "name", categoryEntry.getKey()),
                    YamlConfigHelper.string(categoryMap, "icon", "minecraft:book"),
                    entries
            ));
        }

        // The catalog's title, rows and filler always come from shopUiConfig; nothing under root
        // sets them.
        return new ShopCatalog(shopUiConfig.title(), shopUiConfig.rows(), shopUiConfig.fillerItemId(), categories);
    }

    /**
     * Matches keys ignoring case and returns the first match in list order, so if keys Utility and
     * utility are both present the earlier one wins. Returns an empty Optional when none match.
     */
    public Optional<ShopCategoryDefinition> category(String key) {
        return categories.stream()
                .filter(category -> category.key().equalsIgnoreCase(key))
                .findFirst();
    }

    /**
     * Example config in the shape fromMap and parseRewards read. vip_rank's only reward is rank
     * type, so with LuckPerms off that listing is dropped. nickname_access sets no
     * cooldown_seconds, so it takes the UI config's default cooldown.
     */
    public static String defaultYaml() {
        return """
                categories:
                  utility:
                    name: "Utility"
                    icon: "minecraft:compass"
                    items:
                      diamond_supply:
                        slot: 10
                        icon: "minecraft:diamond"
                        name: "Diamond Supply"
                        description:
                          - "Example item listing with custom amount support."
                          - "Players can choose how many bundles to buy at once."
                        cost: 25
                        repeatable: true
                        allow_custom_amount: true
                        max_custom_amount: 64
                        rewards:
                          - type: item
                            item: "minecraft:diamond"
                            amount: 1
                            name: "Diamond"

                      hunter_pack:
                        slot: 11
                        icon: "minecraft:ender_eye"
                        name: "Hunter Pack"
                        description:
                          - "A quick combat bundle bought with souls."
                          - "Rewards can mix items and temporary effects."
                        cost: 150
                        repeatable: true
                        cooldown_seconds: 60
                        rewards:
                          - type: item
                            item: "minecraft:golden_apple"
                            amount: 2
                            name: "Golden Apple"
                          - type: effect
                            effect: "minecraft:speed"
                            duration_seconds: 180
                            amplifier: 0
                            stack_mode: ADD_DURATION
                            name: "Speed Boost"

                  unlocks:
                    name: "Unlocks"
                    icon: "minecraft:nether_star"
                    items:
                      nickname_access:
                        slot: 13
                        icon: "minecraft:name_tag"
                        name: "Nickname Access"
                        description:
                          - "Grants a permanent permission node."
                          - "Requires LuckPerms for external permissions."
                        cost: 1000
                        repeatable: false
                        rewards:
                          - type: permission
                            node: "example.nick"
                            value: true
                            store_fallback: true
                            name: "Nickname Permission"

                      vip_rank:
                        slot: 14
                        icon: "minecraft:diamond_chestplate"
                        name: "VIP Rank"
                        description:
                          - "Runs a command when bought."
                          - "Ranks are tracked by priority so lower ranks cannot overwrite higher ones."
                        cost: 5000
                        repeatable: false
                        rewards:
                          - type: rank
                            priority: 20
                            run_as_console: true
                            command: "lp user %player% parent add vip"
                            name: "VIP Rank"

                  utility_commands:
                    name: "Command Hooks"
                    icon: "minecraft:command_block"
                    items:
                      starter_crate:
                        slot: 15
                        icon: "minecraft:chest"
                        name: "Starter Crate"
                        description:
                          - "Runs a configurable console command after purchase."
                        cost: 250
                        repeatable: true
                        allow_custom_amount: false
                        rewards:
                          - type: command
                            command: "say %player% just opened a starter crate purchased with souls."
                            run_as_console: true
                            name: "Starter Crate Hook"
                """;
    }

    /**
     * Builds rewards in list order. Entries that are not maps are skipped, and so are type names
     * that are not RewardType constants. "ITEM" is passed to requiredType as the default type.
     */
    private static List<RewardDefinition> parseRewards(List<Object> rawRewards, boolean luckPermsEnabled) {
        List<RewardDefinition> rewards = new ArrayList<>();
        for (Object rawReward : rawRewards) {
            if (!(rawReward instanceof Map<?, ?> rawRewardMap)) {
                continue;
            }

            Map<String, Object> rewardMap = toStringMap(rawRewardMap);
            String typeName = YamlConfigHelper.requiredType(rewardMap, "type", "ITEM");
            // Prefers name, then display_name, then null. A blank name such as "  " trims to empty
            // and so falls through to display_name.
            String displayName = optionalString(rewardMap, "name", optionalString(rewardMap, "display_name", null));
            RewardType rewardType;
            try {
                // valueOf is case-sensitive; requiredType has already upper-cased the type string.
                rewardType = RewardType.valueOf(typeName);
            } catch (IllegalArgumentException ignored) {
                // Unknown reward types are skipped
                continue;
            }
            // Each branch clamps its numbers and supplies a default for any missing string, so a
            // sparse reward map still yields a complete record.
            switch (rewardType) {
                // Amount floors at 1, so 0 or -5 becomes 1. A missing item id falls back to
                // minecraft:stone.
                case ITEM -> rewards.add(new ItemRewardDefinition(
                        YamlConfigHelper.string(rewardMap, "item", "minecraft:stone"),
                        Math.max(1, YamlConfigHelper.intValue(rewardMap, "amount", 1)),
                        displayName
                ));
                // Both value and store_fallback default to true when absent.
                case PERMISSION -> rewards.add(new PermissionRewardDefinition(
                        YamlConfigHelper.string(rewardMap, "node", "soulsteal.example"),
                        YamlConfigHelper.bool(rewardMap, "value", true),
                        YamlConfigHelper.bool(rewardMap, "store_fallback", true),
                        displayName
                ));
                // Duration floors at 1 second and amplifier at 0. The stack_mode text goes through
                // parseStackMode, so an unrecognised value becomes REPLACE.
                case EFFECT -> rewards.add(new EffectRewardDefinition(
                        YamlConfigHelper.string(rewardMap, "effect", "minecraft:speed"),
                        Math.max(1, YamlConfigHelper.intValue(rewardMap, "duration_seconds", 60)),
                        Math.max(0, YamlConfigHelper.intValue(rewardMap, "amplifier", 0)),
                        parseStackMode(YamlConfigHelper.string(rewardMap, "stack_mode", StackMode.REPLACE.name())),
                        YamlConfigHelper.bool(rewardMap, "ambient", false),
                        YamlConfigHelper.bool(rewardMap, "show_particles", true),
                        YamlConfigHelper.bool(rewardMap, "show_icon", true),
                        displayName
                ));
                // run_as_console defaults to true, and the command text keeps any %player%
                // placeholder as written.
                case COMMAND -> rewards.add(new CommandRewardDefinition(
                        YamlConfigHelper.string(rewardMap, "command", "say %player% purchased an empty reward."),
                        YamlConfigHelper.bool(rewardMap, "run_as_console", true),
                        displayName
                ));
                // This continue moves on to the next reward in the outer loop rather than just
                // leaving the switch, so no rank record is built while luckPermsEnabled is false.
                case RANK -> {
                    if (!luckPermsEnabled) {
                        continue;
                    }
                    // Priority floors at 0, so -5 is stored as 0.
                    rewards.add(new RankRewardDefinition(
                            YamlConfigHelper.string(rewardMap, "command", "say %player% purchased a rank."),
                            Math.max(0, YamlConfigHelper.intValue(rewardMap, "priority", 0)),
                            YamlConfigHelper.bool(rewardMap, "run_as_console", true),
                            displayName
                    ));
                }
            }
        }
        return rewards;
    }

    /**
     * Upper-cases with Locale.ROOT, so "add_duration" maps to ADD_DURATION whatever the server's
     * default locale is. Any name outside the enum falls back to REPLACE.
     */
    private static StackMode parseStackMode(String rawStackMode) {
        try {
            return StackMode.valueOf(rawStackMode.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return StackMode.REPLACE;
        }
    }

    /**
     * Returns the trimmed value, or fallback when that value is blank. When fallback is null, ""
     * is passed to string instead, and an empty result is then mapped back to null.
     */
    private static String optionalString(Map<String, Object> map, String key, String fallback) {
        String value = YamlConfigHelper.string(map, key, fallback == null ? "" : fallback).trim();
        return value.isEmpty() ? fallback : value;
    }

    /**
     * Copies into a LinkedHashMap, which keeps the source map's iteration order. Null keys are
     * dropped and the rest are stringified with String.valueOf, so a numeric key 10 becomes "10".
     * If two keys stringify alike, the later value wins.
     */
    private static Map<String, Object> toStringMap(Map<?, ?> raw) {
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : raw.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            converted.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return converted;
    }
}
