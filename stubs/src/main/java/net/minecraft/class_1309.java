// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/** LivingEntity: has status effects, one per effect, and can die. */
public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1299 type, class_1937 world, UUID uuid, String name) {
        super(type, world, uuid, name);
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return effects.get(effect);
    }

    public boolean method_6092(class_1293 effect) {
        // Always replaces and returns true; the game may refuse an effect or merge it with the one
        // held.
        effects.put(effect.effect(), effect);
        return true;
    }

    public Collection<class_1293> effects() {
        return effects.values();
    }

    /** Dies as the server reports it: first to the attacker's kill event, then AFTER_DEATH. */
    public void die(class_1282 source) {
        if (source.method_5529() != null) {
            ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity((class_3218) method_73183(), source.method_5529(), this, source);
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }
}
