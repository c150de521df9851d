// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.Optional;

/** Score update packet: a holder's score and the text shown for it. */
public record class_2757(String holder, String objective, int score, Optional<class_2561> display, Optional<?> numberFormat) implements class_2596 {
}
