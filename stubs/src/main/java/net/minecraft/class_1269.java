// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** ActionResult: PASS lets the game go on with the action. */
public final class class_1269 {
    public static final class_1269 field_5811 = new class_1269();

    private class_1269() {
    }
}
