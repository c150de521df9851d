// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Display packet: shows an objective in a display slot. */
public record class_2736(class_8646 slot, class_266 objective) implements class_2596 {
}
