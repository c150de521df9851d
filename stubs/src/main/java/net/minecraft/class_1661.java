// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.Arrays;

/** PlayerInventory: 36 slots, hotbar 0..8 first; the player holds the stack in slot 0. */
public final class class_1661 implements class_1263 {
    public final class_1657 field_7546;
    private final class_1799[] stacks = new class_1799[36];

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    public void method_5431() {
    }
}
