// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** BlankNumberFormat: scores shown without their numbers. */
public final class class_9020 {
    public static final class_9020 field_47557 = new class_9020();
}
