/*
 * Holds a permission node reward with its value, its store_fallback flag and an optional display
 * name.
 */
package com.g2806.soulsteal.shop;

public record PermissionRewardDefinition(
        String node,
        boolean value,
        boolean storeFallback,
        String displayName
) implements RewardDefinition {
    @Override
    public RewardType type() {
        return RewardType.PERMISSION;
    }
}
