// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Objective update packet: mode 0 adds, 1 removes, 2 updates. */
public record class_2751(class_266 objective, int mode) implements class_2596 {
}
