// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Score reset packet: removes a holder's score. */
public record class_9006(String holder, String objective) implements class_2596 {
}
