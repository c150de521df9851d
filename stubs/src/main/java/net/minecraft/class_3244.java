// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ServerPlayNetworkHandler: the player's connection. Packets are applied to the player's client
 * view: objectives, the sidebar, scores and the boss bars shown.
 */
public final class class_3244 {
    public final class_3222 field_14140;
    private final Map<String, class_2561> objectives = new HashMap<>();
    private final Map<String, Map<String, Score>> scores = new HashMap<>();
    private final Set<class_3213> bossBars = new LinkedHashSet<>();
    private String sidebar;

    class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596 packet) {
        switch (packet) {
            case class_2751 update when update.mode() == 1 -> {
                objectives.remove(update.objective().name());
                scores.remove(update.objective().name());
            }
            case class_2751 update -> objectives.put(update.objective().name(), update.objective().displayName());
            case class_2736 display -> sidebar = display.objective().name();
            case class_2757 score -> scores.computeIfAbsent(score.objective(), name -> new HashMap<>())
                    .put(score.holder(), new Score(score.score(), score.display().map(class_2561::getString).orElse(score.holder())));
            case class_9006 reset -> scores.getOrDefault(reset.objective(), new HashMap<>()).remove(reset.holder());
        }
    }

    /** The sidebar as the client shows it: its title, then its lines by score, highest first. */
    public List<String> sidebar() {
        List<String> lines = new ArrayList<>();
        if (sidebar != null && objectives.containsKey(sidebar)) {
            lines.add(objectives.get(sidebar).getString());
            // Equal scores keep no set order and every line is shown; the game breaks ties by
            // holder name and shows at most 15.
            scores.getOrDefault(sidebar, Map.of()).values().stream()
                    .sorted(Comparator.comparingInt(Score::score).reversed())
                    .forEach(score -> lines.add(score.text()));
        }
        return lines;
    }

    public Set<class_3213> bossBars() {
        return bossBars;
    }

    private record Score(int score, String text) {
    }
}
