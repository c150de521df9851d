// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** ServerBossBar: a boss bar and the players who see it. */
public final class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(name, color, style);
    }

    public void method_14091(boolean visible) {
        this.visible = visible;
    }

    public boolean visible() {
        return visible;
    }

    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableSet(players);
    }

    public void method_14088(class_3222 player) {
        // The bar is shown even when hidden; the game sends it only if visible.
        players.add(player);
        player.field_13987.bossBars().add(this);
    }

    public void method_14089(class_3222 player) {
        players.remove(player);
        player.field_13987.bossBars().remove(this);
    }

    public void method_14094() {
        new ArrayList<>(players).forEach(this::method_14089);
    }
}
