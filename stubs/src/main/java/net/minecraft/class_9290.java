// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.List;

/** LoreComponent: the lines under an item's name. */
public record class_9290(List<class_2561> lines) {
}
