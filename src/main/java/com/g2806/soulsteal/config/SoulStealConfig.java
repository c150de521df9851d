/*
 * Turns the parsed tree of config.yml into a set of immutable records, one per section, reading
 * each value with a fallback default and forcing numbers into working ranges. fromMap does all
 * parsing and range repair in one pass. defaultYaml supplies the text of a fresh config file. The
 * nested records hold only data, except BountyConfig, whose two copy methods let fromMap raise a
 * maximum that ended up below its minimum.
 */
package com.g2806.soulsteal.config;

import java.util.Map;

/**
 * fromMap always fills all seven components, each with a newly built section record.
 */
public record SoulStealConfig(
        EconomyConfig economy,
        BountyConfig bounty,
        TrackerConfig tracker,
        ContractConfig contracts,
        ShopUiConfig shop,
        HudConfig hud,
        PermissionConfig permissions
) {

    /**
     * Every number passes through Math.max or a clamp after it is read, so an out-of-range setting
     * becomes the nearest bound instead of an error; for example kill_reward: -5 becomes 0 and
     * max_souls: 0 becomes 1.
     */
    public static SoulStealConfig fromMap(Map<String, Object> root) {
        Map<String, Object> economyMap = YamlConfigHelper.section(root, "economy");
        // Nested sections are looked up inside their parent map, so death_penalty and transfer
        // must sit under economy, and scoreboard, bounty_bossbar and leaderboard under hud.
        Map<String, Object> deathPenaltyMap = YamlConfigHelper.section(economyMap, "death_penalty");
        Map<String, Object> transferMap = YamlConfigHelper.section(economyMap, "transfer");
        Map<String, Object> bountyMap = YamlConfigHelper.section(root, "bounties");
        Map<String, Object> trackerMap = YamlConfigHelper.section(root, "tracker");
        Map<String, Object> contractsMap = YamlConfigHelper.section(root, "contracts");
        Map<String, Object> shopMap = YamlConfigHelper.section(root, "shop");
        Map<String, Object> hudMap = YamlConfigHelper.section(root, "hud");
        Map<String, Object> scoreboardMap = YamlConfigHelper.section(hudMap, "scoreboard");
        Map<String, Object> bountyBossbarMap = YamlConfigHelper.section(hudMap, "bounty_bossbar");
        Map<String, Object> leaderboardMap = YamlConfigHelper.section(hudMap, "leaderboard");
        Map<String, Object> permissionMap = YamlConfigHelper.section(root, "permissions");

        // Only lower bounds apply here: max_souls is held at 1 or more and the other counts at 0
        // or more, while the death penalty percent is a fraction clamped to 0..1, so a value of 10
        // is read as 1.0.
        EconomyConfig economy = new EconomyConfig(
                Math.max(0L, YamlConfigHelper.longValue(economyMap, "starting_souls", 0L)),
                Math.max(1L, YamlConfigHelper.longValue(economyMap, "max_souls", 1_000_000L)),
                Math.max(0L, YamlConfigHelper.longValue(economyMap, "kill_reward", 25L)),
                new DeathPenaltyConfig(
                        Math.max(0L, YamlConfigHelper.longValue(deathPenaltyMap, "flat", 15L)),
                        clampPercent(YamlConfigHelper.doubleValue(deathPenaltyMap, "percent", 0.10D)),
                        Math.max(0L, YamlConfigHelper.longValue(deathPenaltyMap, "minimum", 5L)),
                        Math.max(0L, YamlConfigHelper.longValue(deathPenaltyMap, "maximum", 100L))
                ),
                new TransferConfig(
                        YamlConfigHelper.bool(transferMap, "enabled", true),
                        Math.max(1L, YamlConfigHelper.longValue(transferMap, "minimum", 1L))
                )
        );
        // Floors differ per field: the default and maximum durations are floored at 60 seconds but
        // the minimum duration only at 30, both per-player limits at 1, and
        // survivor_reward_percent is clamped to 0..1.
        BountyConfig bounty = new BountyConfig(
                YamlConfigHelper.bool(bountyMap, "enabled", true),
                Math.max(1L, YamlConfigHelper.longValue(bountyMap, "min_value", 25L)),
                Math.max(1L, YamlConfigHelper.longValue(bountyMap, "max_value", 10_000L)),
                Math.max(60L, YamlConfigHelper.longValue(bountyMap, "default_duration_seconds", 7_200L)),
                Math.max(30L, YamlConfigHelper.longValue(bountyMap, "min_duration_seconds", 600L)),
                Math.max(60L, YamlConfigHelper.longValue(bountyMap, "max_duration_seconds", 86_400L)),
                clampPercent(YamlConfigHelper.doubleValue(bountyMap, "survivor_reward_percent", 0.50D)),
                Math.max(0L, YamlConfigHelper.longValue(bountyMap, "placement_cooldown_seconds", 60L)),
                Math.max(1, YamlConfigHelper.intValue(bountyMap, "max_active_per_target", 5)),
                Math.max(1, YamlConfigHelper.intValue(bountyMap, "max_active_per_placer", 3))
        );
        // This repair has to run after construction because each floor above sees only its own
        // field; min_value: 500 with max_value: 100 gives a maximum of 500, so minValue..maxValue
        // is never empty.
        if (bounty.maxValue() < bounty.minValue()) {
            bounty = bounty.withMaxValue(bounty.minValue());
        }
        // The same repair for durations: min_duration_seconds: 7200 with max_duration_seconds:
        // 3600 raises the maximum to 7200.
        if (bounty.maxDurationSeconds() < bounty.minDurationSeconds()) {
            bounty = bounty.withMaxDurationSeconds(bounty.minDurationSeconds());
        }

        // The duration is floored at 30 seconds and the update interval at 1 tick, so the interval
        // can never be zero or negative.
        TrackerConfig tracker = new TrackerConfig(
                YamlConfigHelper.bool(trackerMap, "enabled", true),
                Math.max(30L, YamlConfigHelper.longValue(trackerMap, "duration_seconds", 900L)),
                Math.max(1, YamlConfigHelper.intValue(trackerMap, "update_interval_ticks", 20)),
                YamlConfigHelper.bool(trackerMap, "expire_if_target_offline", false)
        );

        // The two HUD keys sit flat in the contracts section but are grouped into their own
        // ContractHudConfig; the repeat cooldown is floored at 0, which is also its default.
        ContractConfig contracts = new ContractConfig(
                YamlConfigHelper.bool(contractsMap, "enabled", true),
                YamlConfigHelper.bool(contractsMap, "auto_claim", true),
                new ContractHudConfig(
                        YamlConfigHelper.bool(contractsMap, "hud_enabled", true),
                        YamlConfigHelper.string(contractsMap, "hud_title", "Active Contract")
                ),
                Math.max(0L, YamlConfigHelper.longValue(contractsMap, "default_repeat_cooldown_seconds", 0L))
        );

        // rows goes through clampRows, while filler_item is kept as the raw item id string and
        // only becomes fillerItemId in the record.
        ShopUiConfig shop = new ShopUiConfig(
                YamlConfigHelper.string(shopMap, "title", "Soul Shop"),
                clampRows(YamlConfigHelper.intValue(shopMap, "rows", 3)),
                YamlConfigHelper.string(shopMap, "filler_item", "minecraft:black_stained_glass_pane"),
                Math.max(0L, YamlConfigHelper.longValue(shopMap, "default_purchase_cooldown_seconds", 0L)),
                YamlConfigHelper.bool(shopMap, "enable_custom_amount_selector", true),
                Math.max(1, YamlConfigHelper.intValue(shopMap, "default_max_custom_amount", 64))
        );

        // Only page_size gets a bound, at least 1; the flags and titles are used as read.
        HudConfig hud = new HudConfig(
                new ScoreboardConfig(
                        YamlConfigHelper.bool(scoreboardMap, "enabled", true),
                        YamlConfigHelper.bool(scoreboardMap, "default_visible", false),
                        YamlConfigHelper.string(scoreboardMap, "title", "Soul HUD")
                ),
                new BountyBossbarConfig(
                        YamlConfigHelper.bool(bountyBossbarMap, "enabled", true),
                        YamlConfigHelper.string(bountyBossbarMap, "title", "Bounty on You")
                ),
                new LeaderboardConfig(
                        Math.max(1, YamlConfigHelper.intValue(leaderboardMap, "page_size", 10))
                )
        );

        // Ten node strings are taken as written and luckperms_enabled is the one flag; arguments
        // are matched to components by position, so their order here must follow PermissionConfig.
        PermissionConfig permissions = new PermissionConfig(
                YamlConfigHelper.string(permissionMap, "admin_node", "soulsteal.admin"),
                YamlConfigHelper.string(permissionMap, "reload_node", "soulsteal.admin.reload"),
                YamlConfigHelper.string(permissionMap, "shop_node", "soulsteal.shop"),
                YamlConfigHelper.string(permissionMap, "bounty_node", "soulsteal.bounty"),
                YamlConfigHelper.bool(permissionMap, "luckperms_enabled", true),
                YamlConfigHelper.string(permissionMap, "balance_others_node", "soulsteal.admin.balance.others"),
                YamlConfigHelper.string(permissionMap, "set_node", "soulsteal.admin.balance.set"),
                YamlConfigHelper.string(permissionMap, "add_node", "soulsteal.admin.balance.add"),
                YamlConfigHelper.string(permissionMap, "take_node", "soulsteal.admin.balance.take"),
                YamlConfigHelper.string(permissionMap, "scoreboard_node", "soulsteal.scoreboard"),
                YamlConfigHelper.string(permissionMap, "leaderboard_node", "soulsteal.leaderboard")
        );

        return new SoulStealConfig(economy, bounty, tracker, contracts, shop, hud, permissions);
    }

    /**
     * The keys in this text block must match the names fromMap reads, so a key renamed in one
     * place must be renamed in the other. Every numeric value here equals the fallback that
     * fromMap passes for the same key.
     */
    public static String defaultYaml() {
        return """
                economy:
                  starting_souls: 0
                  max_souls: 1000000
                  kill_reward: 25
                  death_penalty:
                    flat: 15
                    percent: 0.10
                    minimum: 5
                    maximum: 100
                  transfer:
                    enabled: true
                    minimum: 1

                bounties:
                  enabled: true
                  min_value: 25
                  max_value: 10000
                  default_duration_seconds: 7200
                  min_duration_seconds: 600
                  max_duration_seconds: 86400
                  survivor_reward_percent: 0.50
                  placement_cooldown_seconds: 60
                  max_active_per_target: 5
                  max_active_per_placer: 3

                tracker:
                  enabled: true
                  duration_seconds: 900
                  update_interval_ticks: 20
                  expire_if_target_offline: false

                contracts:
                  enabled: true
                  auto_claim: true
                  hud_enabled: true
                  hud_title: "Active Contract"
                  default_repeat_cooldown_seconds: 0

                shop:
                  title: "Soul Shop"
                  rows: 3
                  filler_item: "minecraft:light_gray_stained_glass_pane"
                  default_purchase_cooldown_seconds: 0
                  enable_custom_amount_selector: true
                  default_max_custom_amount: 64

                hud:
                  scoreboard:
                    enabled: true
                    default_visible: false
                    title: "Soul HUD"

                  bounty_bossbar:
                    enabled: true
                    title: "Bounty on You"

                  leaderboard:
                    page_size: 10

                permissions:
                  # soulsteal.admin grants every admin-only action below.
                  admin_node: "soulsteal.admin"
                  reload_node: "soulsteal.admin.reload"
                  shop_node: "soulsteal.shop"
                  bounty_node: "soulsteal.bounty"
                  luckperms_enabled: true
                  balance_others_node: "soulsteal.admin.balance.others"
                  set_node: "soulsteal.admin.balance.set"
                  add_node: "soulsteal.admin.balance.add"
                  take_node: "soulsteal.admin.balance.take"
                  scoreboard_node: "soulsteal.scoreboard"
                  leaderboard_node: "soulsteal.leaderboard"
                """;
    }

    /**
     * Bounds a fraction to 0..1: -0.2 becomes 0.0, 1.5 becomes 1.0 and 0.5 stays 0.5.
     */
    private static double clampPercent(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Keeps the shop's row count from 2 to 6: 1 becomes 2, 9 becomes 6, and the default 3 is
     * unchanged.
     */
    private static int clampRows(int rows) {
        return Math.max(2, Math.min(6, rows));
    }

    /**
     * As built by fromMap, startingSouls and killReward are 0 or more and maxSouls is 1 or more.
     */
    public record EconomyConfig(
            long startingSouls,
            long maxSouls,
            long killReward,
            DeathPenaltyConfig deathPenalty,
            TransferConfig transfer
    ) {
    }

    /**
     * After fromMap, percent lies in 0..1 and flat, minimum and maximum are all 0 or more.
     */
    public record DeathPenaltyConfig(long flat, double percent, long minimum, long maximum) {
    }

    /**
     * As built by fromMap, minimum is at least 1.
     */
    public record TransferConfig(boolean enabled, long minimum) {
    }

    /**
     * After fromMap's repairs, maxValue >= minValue >= 1 and maxDurationSeconds >=
     * minDurationSeconds >= 30.
     */
    public record BountyConfig(
            boolean enabled,
            long minValue,
            long maxValue,
            long defaultDurationSeconds,
            long minDurationSeconds,
            long maxDurationSeconds,
            double survivorRewardPercent,
            long placementCooldownSeconds,
            int maxActivePerTarget,
            int maxActivePerPlacer
    ) {

        /**
         * Returns a new instance with only maxValue replaced and does not check it against
         * minValue; the record is immutable, so callers must keep the result, as fromMap does by
         * reassigning bounty.
         */
        public BountyConfig withMaxValue(long value) {
            return new BountyConfig(
                    this.enabled,
                    this.minValue,
                    value,
                    this.defaultDurationSeconds,
                    this.minDurationSeconds,
                    this.maxDurationSeconds,
                    this.survivorRewardPercent,
                    this.placementCooldownSeconds,
                    this.maxActivePerTarget,
                    this.maxActivePerPlacer
            );
        }

        /**
         * Returns a new instance with only maxDurationSeconds replaced and does no check of its
         * own; all other components are copied unchanged.
         */
        public BountyConfig withMaxDurationSeconds(long value) {
            return new BountyConfig(
                    this.enabled,
                    this.minValue,
                    this.maxValue,
                    this.defaultDurationSeconds,
                    this.minDurationSeconds,
                    value,
                    this.survivorRewardPercent,
                    this.placementCooldownSeconds,
                    this.maxActivePerTarget,
                    this.maxActivePerPlacer
            );
        }
    }

    /**
     * As built by fromMap, durationSeconds is at least 30 and updateIntervalTicks at least 1.
     */
    public record TrackerConfig(
            boolean enabled,
            long durationSeconds,
            int updateIntervalTicks,
            boolean expireIfTargetOffline
    ) {
    }

    /**
     * defaultRepeatCooldownSeconds is 0 or more, and the HUD settings come from flat keys in the
     * contracts section.
     */
    public record ContractConfig(
            boolean enabled,
            boolean autoClaim,
            ContractHudConfig hud,
            long defaultRepeatCooldownSeconds
    ) {
    }

    public record ContractHudConfig(boolean enabled, String title) {
    }

    /**
     * As built by fromMap, rows lies in 2..6, defaultMaxCustomAmount is at least 1 and the
     * purchase cooldown is 0 or more.
     */
    public record ShopUiConfig(
            String title,
            int rows,
            String fillerItemId,
            long defaultPurchaseCooldownSeconds,
            boolean customAmountSelectorEnabled,
            int defaultMaxCustomAmount
    ) {
    }

    public record HudConfig(
            ScoreboardConfig scoreboard,
            BountyBossbarConfig bountyBossbar,
            LeaderboardConfig leaderboard
    ) {
    }

    public record ScoreboardConfig(boolean enabled, boolean defaultVisible, String title) {
    }

    public record BountyBossbarConfig(boolean enabled, String title) {
    }

    /**
     * pageSize is at least 1 as built by fromMap.
     */
    public record LeaderboardConfig(int pageSize) {
    }

    /**
     * Ten components are Strings, so swapping two of them in fromMap's positional call would still
     * compile while giving an action the wrong node; the order here must be kept in step with that
     * call.
     */
    public record PermissionConfig(
            String adminNode,
            String reloadNode,
            String shopNode,
            String bountyNode,
            boolean luckpermsEnabled,
            String balanceOthersNode,
            String setNode,
            String addNode,
            String takeNode,
            String scoreboardNode,
            String leaderboardNode
    ) {
    }
}
