// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** BlockState: a block as it stands in the world. */
public record class_2680(class_2248 method_26204) {
    public boolean method_45474() {
        return method_26204.replaceable();
    }
}
