/*
 * Closes the reward hierarchy to the five permitted records, each reporting its own RewardType.
 */
package com.g2806.soulsteal.shop;

public sealed interface RewardDefinition permits
        ItemRewardDefinition,
        PermissionRewardDefinition,
        EffectRewardDefinition,
        CommandRewardDefinition,
        RankRewardDefinition {

    RewardType type();
}
