// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** StatusEffect. */
public final class class_1291 {
}
