// Stand-in for the game: the console server that loads the mod and lets a person play it by typed lines (see README).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Reads lines until stop or the end of input and plays them on the server. Each line is echoed
 * after "> "; what players receive prints as "player: text", the console's own as "console: text".
 */
public final class Main {
    private static final String USAGE = "Lines: join <name> | leave <name> | op <name> | <name> /<command> | console /<command> | kill <killer> <victim>"
            + " | die <name> | slay <name> <entity id> | place <name> <block id> <x> <y> <z> | break <name> <block id> <x> <y> <z>"
            + " | click <name> <slot> | screen <name> | inv <name> | effects <name> | hud <name> | tick [n] | sleep <seconds> | stop";
    private static final class_2248 AIR = class_7923.field_41175.method_63535(id("air"));
    private final MinecraftServer server;

    public Main(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Ignores its arguments and plays lines typed on standard input, unlike Minecraft's own server
     * entry point, which parses launch options and then runs the game loop itself.
     */
    public static void main(String[] args) throws IOException {
        MinecraftServer server = MinecraftServer.start(Path.of("run"), System.out::println);
        Main console = new Main(server);
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (!console.handle(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Plays one line; false once the server has stopped. */
    public boolean handle(String line) {
        server.print("> " + line);
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1]);
                case "leave" -> server.leave(player(words[1]));
                case "op" -> server.method_3760().operators().add(player(words[1]).method_5667());
                case "kill" -> player(words[2]).die(new class_1282(player(words[1])));
                case "die" -> player(words[1]).die(new class_1282(null));
                case "slay" -> new class_1309(registered(class_7923.field_41177.method_63535(id(words[2])), words[2]), server.overworld(), UUID.randomUUID(), words[2])
                        .die(new class_1282(player(words[1])));
                case "place" -> place(player(words[1]), words[2], position(words));
                case "break" -> {
                    // Only the AFTER event fires here, once the cell is already air and with a
                    // null block entity; in the game Fabric first fires
                    // PlayerBlockBreakEvents.BEFORE, whose listeners can cancel the break.
                    server.overworld().set(position(words), AIR);
                    PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(server.overworld(), player(words[1]), position(words),
                            new class_2680(registered(class_7923.field_41175.method_63535(id(words[2])), words[2])), null);
                }
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
                case "screen" -> screen(player(words[1]));
                case "inv" -> inventory(player(words[1]));
                case "effects" -> player(words[1]).effects().forEach(this::effect);
                case "hud" -> hud(player(words[1]));
                // Time moves only on this line: each server.tick() adds one to the counter and
                // fires END_SERVER_TICK once, whereas a real server ticks about twenty times a
                // second by itself.
                case "tick" -> {
                    for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                        server.tick();
                    }
                }
                case "sleep" -> Thread.sleep(Long.parseLong(words[1]) * 1000L);
                case "stop" -> {
                    server.stop();
                    return false;
                }
                default -> {
                    if (words.length < 2 || !words[1].startsWith("/")) {
                        throw new ArrayIndexOutOfBoundsException();
                    }
                    String command = line.trim().substring(words[0].length()).trim();
                    server.method_3734().method_44252(words[0].equals("console") ? server.method_3739() : player(words[0]).method_64396(), command);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            server.print(USAGE);
        } catch (IllegalArgumentException exception) {
            server.print(exception.getMessage());
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online.");
        }
        return player;
    }

    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text);
        if (id == null) {
            throw new IllegalArgumentException("Invalid id: " + text);
        }
        return id;
    }

    private static <T> T registered(T value, String id) {
        if (value == null) {
            throw new IllegalArgumentException("Unknown id: " + id);
        }
        return value;
    }

    private static class_2338 position(String[] words) {
        return new class_2338(Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
    }

    /**
     * Holding the block's item in slot 0 for the click, the player clicks the replaceable block
     * (grass, snow) that stands there, else the top of the block below; the block lands in the
     * clicked cell if that is replaceable, else on top of it.
     */
    private void place(class_3222 player, String blockId, class_2338 pos) {
        if (!(class_7923.field_41178.method_63535(id(blockId)) instanceof class_1747 blockItem)) {
            throw new IllegalArgumentException("Unknown block id: " + blockId);
        }
        class_1661 inventory = player.method_31548();
        class_1799 held = inventory.method_5438(0);
        inventory.method_5447(0, new class_1799(blockItem));
        class_2680 there = server.overworld().method_8320(pos);
        class_2338 clicked = there.method_45474() && there.method_26204() != AIR
                ? pos : new class_2338(pos.x(), pos.y() - 1, pos.z());
        UseBlockCallback.EVENT.invoker().interact(player, server.overworld(), class_1268.field_5808, new class_3965(clicked, class_2350.field_11036));
        inventory.method_5447(0, held);
        // The block is set whatever the callback returned, and the held stack is put back unused;
        // in the game a result other than PASS from UseBlockCallback stops the normal placement.
        server.overworld().set(server.overworld().method_8320(clicked).method_45474() ? clicked : clicked.method_10093(class_2350.field_11036),
                blockItem.method_7711());
    }

    private static class_1703 openScreen(class_3222 player) {
        if (player.screen() == null) {
            throw new IllegalArgumentException(player.method_5477().getString() + " has no screen open.");
        }
        return player.screen();
    }

    private void click(class_3222 player, int slot) {
        openScreen(player).method_7593(slot, 0, class_1713.field_7790, player);
    }

    private void screen(class_3222 player) {
        List<class_1735> slots = openScreen(player).slots();
        server.print("screen: " + player.screenTitle().getString());
        for (int slot = 0; slot < slots.size(); slot++) {
            class_2561 name = slots.get(slot).getStack().get(class_9334.field_49631);
            if (!slots.get(slot).getStack().method_7960() && name != null && !name.getString().isBlank()) {
                server.print("  " + slot + " " + describe(slots.get(slot).getStack()));
            }
        }
    }

    private void inventory(class_3222 player) {
        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (!inventory.method_5438(slot).method_7960()) {
                server.print("  " + slot + " " + describe(inventory.method_5438(slot)));
            }
        }
        player.dropped().forEach(stack -> server.print("  dropped " + describe(stack)));
    }

    private void effect(class_1293 effect) {
        server.print("  " + effect.effect().id() + " " + effect.method_5584() + " ticks, amplifier " + effect.method_5578());
    }

    private void hud(class_3222 player) {
        player.field_13987.sidebar().forEach(line -> server.print("  sidebar: " + line));
        for (class_3213 bossBar : player.field_13987.bossBars()) {
            if (bossBar.visible()) {
                server.print("  bossbar: " + bossBar.name().getString() + " (" + Math.round(bossBar.percent() * 100.0F) + "%)");
            }
        }
    }

    /** Item id, count, then the name and lore lines where the stack has them. */
    private static String describe(class_1799 stack) {
        StringBuilder text = new StringBuilder(class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.getCount());
        class_2561 name = stack.get(class_9334.field_49631);
        if (name != null) {
            text.append(" \"").append(name.getString()).append('"');
        }
        class_9290 lore = stack.get(class_9334.field_49632);
        if (lore != null) {
            lore.lines().forEach(line -> text.append(" | ").append(line.getString()));
        }
        return text.toString();
    }
}
