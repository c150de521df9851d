// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ScreenHandler: the slots of an open screen and what a click on one does. */
public abstract class class_1703 {
    private final List<class_1735> slots = new ArrayList<>();

    /**
     * The type and syncId are ignored; the game keeps both.
     */
    protected class_1703(class_3917<?> type, int syncId) {
    }

    protected class_1735 method_7621(class_1735 slot) {
        slots.add(slot);
        return slot;
    }

    public List<class_1735> slots() {
        return slots;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    public abstract void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player);
}
