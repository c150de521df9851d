// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** ScoreboardDisplaySlot. */
public enum class_8646 {
    /**
     * Only one slot exists here, while the game has several.
     */
    field_45157
}
