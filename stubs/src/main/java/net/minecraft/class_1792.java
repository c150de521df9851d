// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Item, with how many fit in one stack. */
public class class_1792 {
    private final int maxCount;

    public class_1792(int maxCount) {
        this.maxCount = maxCount;
    }

    public int method_7882() {
        return maxCount;
    }
}
