/*
 * Holds an item reward's id, its amount (at least 1 after ShopCatalog parsing) and its display
 * name.
 */
package com.g2806.soulsteal.shop;

public record ItemRewardDefinition(
        String itemId,
        int amount,
        String displayName
) implements RewardDefinition {
    @Override
    public RewardType type() {
        return RewardType.ITEM;
    }
}
