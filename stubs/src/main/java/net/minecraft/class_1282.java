// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** DamageSource: what killed an entity, with its attacker or none. */
public record class_1282(class_1297 method_5529) {
}
