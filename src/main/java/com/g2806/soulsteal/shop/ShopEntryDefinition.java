/*
 * One purchasable listing as fromMap builds it: slot clamped to 0..53, cost and cooldown
 * non-negative, maxCustomAmount at least 1.
 */
package com.g2806.soulsteal.shop;

import java.util.List;

public record ShopEntryDefinition(
        String id,
        int slot,
        String iconItemId,
        String name,
        List<String> description,
        long cost,
        boolean repeatable,
        long cooldownSeconds,
        boolean allowCustomAmount,
        int maxCustomAmount,
        List<RewardDefinition> rewards
) {
}
