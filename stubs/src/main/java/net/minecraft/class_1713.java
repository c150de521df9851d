// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** SlotActionType: a plain click. */
public enum class_1713 {
    /**
     * Only one value here; the game has more.
     */
    field_7790
}
