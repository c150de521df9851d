// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** ServerWorld: the one world of the stand-in, minecraft:overworld. */
public final class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server) {
        super(server, new class_5321<>(new class_2960("minecraft", "overworld")));
    }
}
