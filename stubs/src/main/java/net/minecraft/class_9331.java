// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** DataComponentType: the key of one kind of data on an item stack. */
public final class class_9331<T> {
}
