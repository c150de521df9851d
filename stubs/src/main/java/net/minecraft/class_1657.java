// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** PlayerEntity: inventory, stacks dropped at its feet and chat messages. */
public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    private final List<class_1799> dropped = new ArrayList<>();

    public class_1657(class_1299 type, class_1937 world, UUID uuid, String name) {
        super(type, world, uuid, name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_5998(class_1268 hand) {
        // The hand is ignored and slot 0 is always given; the game uses the selected slot or the
        // offhand.
        return inventory.method_5438(0);
    }

    /**
     * Fills stacks of the same item and data up to the item's max count, then empty slots; what
     * is taken leaves the given stack, and false means it could not all be taken.
     */
    public boolean method_7270(class_1799 stack) {
        int maxCount = stack.method_7960() ? 0 : stack.method_7909().method_7882();
        for (int pass = 0; pass < 2; pass++) {
            for (int slot = 0; slot < inventory.method_5439() && !stack.method_7960(); slot++) {
                class_1799 existing = inventory.method_5438(slot);
                if (pass == 0 && !existing.method_7960() && existing.canStackWith(stack)) {
                    int moved = Math.min(stack.getCount(), maxCount - existing.getCount());
                    existing.setCount(existing.getCount() + Math.max(0, moved));
                    stack.setCount(stack.getCount() - Math.max(0, moved));
                } else if (pass == 1 && existing.method_7960()) {
                    class_1799 placed = stack.method_7972();
                    placed.setCount(Math.min(stack.getCount(), maxCount));
                    inventory.method_5447(slot, placed);
                    stack.setCount(stack.getCount() - placed.getCount());
                }
            }
        }
        return stack.method_7960();
    }

    public void method_7328(class_1799 stack, boolean retainOwnership) {
        // Keeps only a copy; the game spawns an item entity.
        dropped.add(stack.method_7972());
    }

    public List<class_1799> dropped() {
        return dropped;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        method_73183().method_8503().print(method_5477().getString() + ": " + message.getString());
    }
}
