// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

/** BossBar: name and how full it is, with its Color and Style. */
public abstract class class_1259 {
    private class_2561 name;
    private float percent = 1.0F;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        // Drops colour and style, unlike the game.
        this.name = name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public class_2561 name() {
        return name;
    }

    public float percent() {
        return percent;
    }

    public enum class_1260 {
        field_5784
    }

    public enum class_1261 {
        field_5795
    }
}
