/*
 * Builds a read-only menu whose top rows come from ContractGuiService.createInventory for one
 * View, placed above the player's 27 inventory slots and 9 hotbar slots. The same View fixes the
 * row count at construction and is passed again to handleClick, so the screen and its clicks
 * always refer to one view. A click whose index falls in the top rows goes to handleClick, and
 * DisplaySlot answers false to both of its checks.
 */
package com.g2806.soulsteal.contract;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Read-only contract browser menu, six chest rows over the player's inventory: clicks in the top
 * inventory are routed to ContractGuiService instead of moving items.
 */
public final class ContractScreenHandler extends class_1703 {
    private final class_1277 inventory;
    private final ContractGuiService contractGuiService;
    private final ContractGuiService.View view;

    public ContractScreenHandler(int syncId, class_1661 playerInventory, ContractGuiService contractGuiService, ContractGuiService.View view) {
        super(class_3917.field_17327, syncId);
        this.contractGuiService = contractGuiService;
        this.view = view;
        // The cast throws if the inventory's field_7546 owner is not a class_3222, so this handler
        // only works for server-side players.
        this.inventory = contractGuiService.createInventory((class_3222) playerInventory.field_7546, view);

        // The same chest layout as the shop menu: view rows, then the main inventory (indices
        // 9..35) and the hotbar (0..8).
        int rows = view.rows();
        for (int index = 0; index < rows * 9; index++) {
            // Top index i sits at column i % 9 and row i / 9, 18 pixels apart: index 10 lands at x
            // 8 + 18 = 26, y 18 + 18 = 36.
            method_7621(new DisplaySlot(inventory, index, 8 + index % 9 * 18, 18 + index / 9 * 18));
        }
        // A 14 pixel gap follows the view rows; with six rows the player grid starts at 18 + 108 +
        // 14 = 140.
        int playerInvY = 18 + rows * 18 + 14;
        for (int index = 0; index < 27; index++) {
            // Adding 9 skips playerInventory indices 0..8, which the hotbar loop below uses.
            method_7621(new class_1735(playerInventory, index + 9, 8 + index % 9 * 18, playerInvY + index / 9 * 18));
        }
        for (int col = 0; col < 9; col++) {
            // 58 is three 18 pixel rows plus a 4 pixel gap below the start of the player grid.
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, playerInvY + 58));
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
        // Top slots were added first, so indices below inventory.method_5439() are the view's own;
        // super is not called, so any other index does nothing.
        if (player instanceof class_3222 serverPlayer && slotIndex >= 0 && slotIndex < inventory.method_5439()) {
            contractGuiService.handleClick(serverPlayer, view, slotIndex);
        }
    }

    private static final class DisplaySlot extends class_1735 {
        private DisplaySlot(class_1277 inventory, int index, int x, int y) {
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
