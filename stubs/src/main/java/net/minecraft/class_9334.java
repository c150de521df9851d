// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** DataComponentTypes the mod sets on stacks. */
public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>();
    public static final class_9331<class_9290> field_49632 = new class_9331<>();
    public static final class_9331<class_9279> field_49628 = new class_9331<>();
    public static final class_9331<class_9291> field_49614 = new class_9331<>();

    private class_9334() {
    }
}
