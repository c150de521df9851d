// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** RegistryKey: the id of a registered value such as a world. */
public record class_5321<T>(class_2960 method_29177) {
}
