// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** BlockHitResult: the block that was clicked and the face. */
public record class_3965(class_2338 method_17777, class_2350 method_17780) {
}
