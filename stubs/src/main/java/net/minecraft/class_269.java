// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Scoreboard: makes objectives. */
public final class class_269 {
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType, boolean autoUpdate, class_9020 numberFormat) {
        // Keeps nothing; the game stores it and rejects a taken name.
        return new class_266(name, displayName);
    }
}
