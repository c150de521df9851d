/*
 * Groups a category's key, display name, icon item id and parsed shop entries.
 */
package com.g2806.soulsteal.shop;

import java.util.List;

public record ShopCategoryDefinition(
        String key,
        String name,
        String iconItemId,
        List<ShopEntryDefinition> entries
) {
}
