// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Hand: the main hand. */
public enum class_1268 {
    field_5808
}
