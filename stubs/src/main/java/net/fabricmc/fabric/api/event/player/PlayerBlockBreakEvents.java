// Stand-in for the game: a plain replacement for Fabric's type of this name (see README).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    public static final Event<After> AFTER = new Event<>(listeners -> (world, player, pos, state, blockEntity) ->
            listeners.forEach(listener -> listener.afterBlockBreak(world, player, pos, state, blockEntity)));

    private PlayerBlockBreakEvents() {
    }

    /** The stand-in's blocks have no block entities, so blockEntity is always null. */
    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, Object blockEntity);
    }
}
