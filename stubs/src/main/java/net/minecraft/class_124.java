// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Formatting: the colours and styles the mod uses. */
public enum class_124 {
    field_1060, field_1061, field_1062, field_1063, field_1065, field_1067, field_1068, field_1075, field_1079, field_1080
}
