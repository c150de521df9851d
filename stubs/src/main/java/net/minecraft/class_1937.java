// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** World: flat, stone below y 64 and air from there up, but for the blocks set in it. */
public class class_1937 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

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

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, new class_2680(class_7923.field_41175.method_63535(new class_2960("minecraft", pos.y() < 64 ? "stone" : "air"))));
    }

    public void set(class_2338 pos, class_2248 block) {
        blocks.put(pos, new class_2680(block));
    }
}
