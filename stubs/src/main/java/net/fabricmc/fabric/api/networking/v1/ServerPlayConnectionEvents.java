// Stand-in for the game: a plain replacement for Fabric's type of this name (see README).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) ->
            listeners.forEach(listener -> listener.onPlayReady(handler, sender, server)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, server) ->
            listeners.forEach(listener -> listener.onPlayDisconnect(handler, server)));

    private ServerPlayConnectionEvents() {
    }

    /** The packet sender is not used by the mod; the stand-in hands in none. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
