// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** Direction: the face of a block that is clicked. */
public enum class_2350 {
    /**
     * Only one value here; the game has six.
     */
    field_11036(0, 1, 0);

    final int dx;
    final int dy;
    final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }
}
