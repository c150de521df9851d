/*
 * Server-side container for one shop view. The constructor asks ShopService for an inventory built
 * for this player and view, then lays out rows×9 shop slots followed by 27 player inventory slots
 * and 9 hotbar slots. The container type is picked from the row count. method_7593 does not call
 * the superclass; it forwards in-range slot indices to ShopService.handleClick with the same view
 * object, so purchase handling happens there.
 */
package com.g2806.soulsteal.shop;

import com.g2806.soulsteal.service.ShopService;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public final class SoulShopScreenHandler extends class_1703 {
    private final class_1277 inventory;
    private final ShopService shopService;
    private final ShopService.ShopView view;

    public SoulShopScreenHandler(int syncId, class_1661 playerInventory, ShopService shopService, ShopService.ShopView view) {
        super(typeForRows(view.rows()), syncId);
        this.shopService = shopService;
        this.view = view;
        // The cast throws ClassCastException if field_7546 is not a class_3222.
        this.inventory = shopService.createInventory((class_3222) playerInventory.field_7546, view);

        int rows = view.rows();
        // Shop slots are added first, so handler indices 0 to rows*9-1 are the shop grid. For
        // example, row 1, col 2 gives index 11 at x 44, y 36.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                int index = row * 9 + col;
                method_7621(new ShopSlot(inventory, index, 8 + col * 18, 18 + row * 18));
            }
        }

        // With 3 rows, the player grid starts at y 18+54+14 = 86 and the hotbar at 86+58 = 144.
        int playerInvY = 18 + rows * 18 + 14;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, playerInvY + row * 18));
            }
        }

        int hotbarY = playerInvY + 58;
        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, hotbarY));
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }

        // Only indices below the shop inventory's method_5439 count reach handleClick. Player
        // inventory slots are added after the shop slots, so clicks on them stop here whenever
        // that count equals rows*9.
        if (slotIndex < 0 || slotIndex >= inventory.method_5439()) {
            return;
        }

        shopService.handleClick(serverPlayer, view, slotIndex);
    }

    /**
     * Rows 2 to 6 each map to their own type; 1 and any other value fall to field_18664.
     */
    private static class_3917<?> typeForRows(int rows) {
        return switch (rows) {
            case 2 -> class_3917.field_18665;
            case 3 -> class_3917.field_17326;
            case 4 -> class_3917.field_18666;
            case 5 -> class_3917.field_18667;
            case 6 -> class_3917.field_17327;
            default -> class_3917.field_18664;
        };
    }

    /**
     * Both overrides return false for every stack and every player.
     */
    private static final class ShopSlot extends class_1735 {
        private ShopSlot(class_1277 inventory, int index, int x, int y) {
            super(inventory, index, x, y);
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return false;
        }

        @Override
        public boolean method_7674(class_1657 playerEntity) {
            return false;
        }
    }
}
