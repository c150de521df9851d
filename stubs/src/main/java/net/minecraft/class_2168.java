// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

/** ServerCommandSource: the console (no player) or a player running a command. */
public final class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_44023() {
        return player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored; the game also tells other operators.
        send(feedback.get());
    }

    public void method_9213(class_2561 message) {
        send(message);
    }

    /** The console and operators have permission level 4, other players 0. */
    public boolean method_9259(int level) {
        return level <= (player == null || server.method_3760().operators().contains(player.method_5667()) ? 4 : 0);
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public String name() {
        return player == null ? "Server" : player.method_5477().getString();
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            server.print("console: " + message.getString());
        }
    }
}
