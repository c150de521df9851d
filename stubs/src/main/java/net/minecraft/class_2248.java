// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Block: a replaceable one (air, grass, a snow layer) gives way to a block placed on it. */
public final class class_2248 {
    private final boolean replaceable;

    public class_2248(boolean replaceable) {
        this.replaceable = replaceable;
    }

    public boolean replaceable() {
        return replaceable;
    }
}
