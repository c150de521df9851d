// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** ScoreboardObjective: its name and the title shown. */
public record class_266(String name, class_2561 displayName) {
}
