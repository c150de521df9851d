/*
 * Holds a rank reward; ShopCatalog builds one only when luckpermsEnabled is true in the permission
 * config.
 */
package com.g2806.soulsteal.shop;

public record RankRewardDefinition(
        String command,
        int priority,
        boolean runAsConsole,
        String displayName
) implements RewardDefinition {
    @Override
    public RewardType type() {
        return RewardType.RANK;
    }
}
