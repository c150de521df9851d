// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** RegistryEntry: a registered value with its id. */
public record class_6880<T>(class_2960 id, T value) {
}
