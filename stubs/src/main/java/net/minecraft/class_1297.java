// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.UUID;

/** Entity: uuid, name, type, world and position. */
public class class_1297 {
    private final class_1299 type;
    private final class_1937 world;
    private final UUID uuid;
    private final class_2561 name;

    public class_1297(class_1299 type, class_1937 world, UUID uuid, String name) {
        this.type = type;
        this.world = world;
        this.uuid = uuid;
        this.name = class_2561.method_43470(name);
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_2561 method_5477() {
        return name;
    }

    public class_1299 method_5864() {
        return type;
    }

    public class_2338 method_24515() {
        // Always 0, 64, 0 here; the game gives the entity's position.
        return new class_2338(0, 64, 0);
    }

    public class_1937 method_73183() {
        return world;
    }
}
