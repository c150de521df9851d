// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** CommandRegistryAccess: handed to command registration. */
public final class class_7157 {
}
