// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** PlayerInventory: 36 slots, hotbar 0..8 first; the player holds the stack in slot 0. */
public final class class_1661 extends class_1277 {
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        super(36);
        this.field_7546 = player;
    }

    /**
     * Does nothing; the game counts the change.
     */
    public void method_5431() {
    }
}
