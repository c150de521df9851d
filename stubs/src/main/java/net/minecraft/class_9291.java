// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.Optional;

/** LodestoneTrackerComponent: where a compass points. */
public record class_9291(Optional<class_4208> target, boolean tracked) {
}
