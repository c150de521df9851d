// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.List;

/**
 * Registries: a fixed set of minecraft: ids, each one that the mod's code and default YAML name
 * and a few common others. Every block has a block item of the same id.
 */
public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1299> field_41177 = new class_2378<>();
    public static final class_2378<class_1291> field_41174 = new class_2378<>();

    static {
        // Only these ids exist here, while the game registers every vanilla block, item, entity
        // type and effect.
        for (String id : List.of("stone", "dirt", "cobblestone", "coal_ore", "iron_ore", "deepslate_iron_ore", "chest", "hopper",
                "command_block", "redstone_torch", "barrier", "zombie_head", "light_gray_stained_glass_pane", "black_stained_glass_pane")) {
            field_41178.register(id, new class_1747(field_41175.register(id, new class_2248(false)), 64));
        }
        field_41175.register("air", new class_2248(true));
        for (String id : List.of("short_grass", "snow")) {
            field_41178.register(id, new class_1747(field_41175.register(id, new class_2248(true)), 64));
        }
        for (String id : List.of("diamond", "golden_apple", "ender_eye", "name_tag", "compass", "paper", "nether_star", "arrow",
                "spectral_arrow", "emerald", "book", "iron_ingot")) {
            field_41178.register(id, new class_1792(64));
        }
        for (String id : List.of("diamond_chestplate", "iron_pickaxe")) {
            field_41178.register(id, new class_1792(1));
        }
        for (String id : List.of("player", "zombie", "skeleton", "creeper", "spider")) {
            field_41177.register(id, new class_1299());
        }
        for (String id : List.of("speed", "strength", "regeneration", "haste")) {
            field_41174.register(id, new class_1291());
        }
    }

    private class_7923() {
    }
}
