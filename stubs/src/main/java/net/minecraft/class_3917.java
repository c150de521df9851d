// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** ScreenHandlerType: the chest menus of one to six rows. */
public final class class_3917<T extends class_1703> {
    /**
     * Unlike the game's screen handler types, these hold no factory for building their handlers.
     */
    public static final class_3917<class_1703> field_18664 = new class_3917<>();
    public static final class_3917<class_1703> field_18665 = new class_3917<>();
    public static final class_3917<class_1703> field_17326 = new class_3917<>();
    public static final class_3917<class_1703> field_18666 = new class_3917<>();
    public static final class_3917<class_1703> field_18667 = new class_3917<>();
    public static final class_3917<class_1703> field_17327 = new class_3917<>();
}
