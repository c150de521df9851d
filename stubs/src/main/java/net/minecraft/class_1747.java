// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** BlockItem: the item that places a block. */
public final class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, int maxCount) {
        super(maxCount);
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }
}
