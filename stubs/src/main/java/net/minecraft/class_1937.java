// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** World. */
public class class_1937 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;

    public class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public MinecraftServer method_8503() {
        return server;
    }
}
