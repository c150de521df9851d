// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** StatusEffectInstance: an effect on an entity with its duration in ticks and amplifier. */
public record class_1293(class_6880<class_1291> effect, int method_5584, int method_5578, boolean ambient, boolean showParticles, boolean showIcon) {
}
