/*
 * Holds an effect reward as ShopCatalog parses it: duration at least 1, amplifier 0 or more, and
 * stack mode defaulting to REPLACE.
 */
package com.g2806.soulsteal.shop;

public record EffectRewardDefinition(
        String effectId,
        int durationSeconds,
        int amplifier,
        StackMode stackMode,
        boolean ambient,
        boolean showParticles,
        boolean showIcon,
        String displayName
) implements RewardDefinition {
    @Override
    public RewardType type() {
        return RewardType.EFFECT;
    }
}
