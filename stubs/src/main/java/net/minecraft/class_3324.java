// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** PlayerManager: the online players and the operators. */
public final class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public Set<UUID> operators() {
        return operators;
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    /** The online player of that name, in any case, or null. */
    public class_3222 method_14566(String name) {
        return players.stream().filter(player -> player.method_5477().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        // Only players get it; the game also logs it to the console.
        List.copyOf(players).forEach(player -> player.method_7353(message, overlay));
    }
}
