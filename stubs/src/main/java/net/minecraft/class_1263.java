// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Inventory: numbered slots of stacks. */
public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    void method_5447(int slot, class_1799 stack);
}
