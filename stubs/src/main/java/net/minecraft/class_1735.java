// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Slot: one slot of an inventory shown in a screen. */
public class class_1735 {
    private final class_1263 inventory;
    private final int index;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        // x and y are dropped; the game keeps them.
        this.inventory = inventory;
        this.index = index;
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }

    public boolean method_7674(class_1657 player) {
        return true;
    }

    public class_1799 getStack() {
        return inventory.method_5438(index);
    }
}
