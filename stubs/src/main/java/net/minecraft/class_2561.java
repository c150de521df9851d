// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Text: a message whose plain string is the whole of its parts. */
public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String getString();
}
