// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** ServerPlayerEntity: an online player with its connection and open screen. */
public final class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);
    private class_1703 screen;
    private class_2561 screenTitle;
    private int syncId;

    /** The UUID is derived from the name, as for a server in offline mode. */
    public class_3222(MinecraftServer server, String name) {
        super(class_7923.field_41177.method_63535(new class_2960("minecraft", "player")), server.overworld(),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void method_17355(class_747 factory) {
        // syncId grows without end; the game cycles it from 1 to 100.
        screen = factory.factory().createMenu(++syncId, method_31548(), this);
        screenTitle = factory.title();
    }

    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }

    public class_2168 method_64396() {
        return new class_2168(method_51469().method_8503(), this);
    }

    public class_1703 screen() {
        return screen;
    }

    public class_2561 screenTitle() {
        return screenTitle;
    }
}
