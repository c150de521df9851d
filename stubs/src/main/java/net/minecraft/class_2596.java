// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Packet: the scoreboard packets the mod sends to a player's client. */
public sealed interface class_2596 permits class_2751, class_2736, class_2757, class_9006 {
}
