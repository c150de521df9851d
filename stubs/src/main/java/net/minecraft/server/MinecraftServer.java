// Stand-in for the game: a plain replacement for Minecraft's class of this name (see README).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_7157;

/**
 * The server: one world, the online players, the tick counter, the console and the command
 * manager. Everything a player receives, and the console's own feedback, goes to out as lines.
 */
public class MinecraftServer {
    private final Consumer<String> out;
    private final class_3218 overworld = new class_3218(this);
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private int ticks;

    private MinecraftServer(Consumer<String> out) {
        this.out = out;
    }

    /**
     * Starts a server in the given folder as Fabric does: listeners left from an earlier server
     * are dropped, the mods are loaded with their config under gameDir/config, then the command
     * registration event gets the server's dispatcher.
     */
    public static MinecraftServer start(Path gameDir, Consumer<String> out) {
        Event.clearAll();
        FabricLoader.getInstance().setConfigDir(gameDir.resolve("config"));
        MinecraftServer server = new MinecraftServer(out);
        FabricLoader.getInstance().initializeMods();
        CommandRegistrationCallback.EVENT.invoker().register(server.commandManager.getDispatcher(), new class_7157(), class_2170.class_5364.field_25419);
        return server;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3780() {
        return ticks;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null);
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_3218 overworld() {
        return overworld;
    }

    public void print(String line) {
        out.accept(line);
    }

    public class_3222 join(String name) {
        class_3222 player = new class_3222(this, name);
        playerManager.method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, this);
        return player;
    }

    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.method_14571().remove(player);
    }

    public void tick() {
        // Only END_SERVER_TICK fires here, while the game also fires START_SERVER_TICK and ticks
        // its worlds in between.
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        // Only SERVER_STOPPING fires here, while the game then saves, disconnects players and
        // fires SERVER_STOPPED.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
