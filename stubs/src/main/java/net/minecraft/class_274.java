// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** ScoreboardCriterion, with its RenderType. */
public final class class_274 {
    public static final class_274 field_1468 = new class_274();

    public enum class_275 {
        field_1472
    }
}
