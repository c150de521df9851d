// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Items the mod names directly. */
public final class class_1802 {
    public static final class_1792 field_8251 = class_7923.field_41178.method_63535(new class_2960("minecraft", "compass"));
    public static final class_1792 field_8407 = class_7923.field_41178.method_63535(new class_2960("minecraft", "paper"));

    private class_1802() {
    }
}
