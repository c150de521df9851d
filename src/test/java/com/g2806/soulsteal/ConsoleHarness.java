package com.g2806.soulsteal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the stand-in server in a folder, which loads the mod through fabric.mod.json as Fabric
 * does, and plays console lines on it. Config files written before the start are used as they are.
 */
final class ConsoleHarness {
    final Path folder;
    final MinecraftServer server;
    final SoulStealMod mod;
    private final List<String> output = new ArrayList<>();
    private final Main console;

    ConsoleHarness(Path folder) {
        this.folder = folder;
        this.server = MinecraftServer.start(folder, output::add);
        this.console = new Main(server);
        // The first "main" entrypoint is cast to SoulStealMod, so this mod must be listed first.
        this.mod = (SoulStealMod) FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).get(0);
    }

    /** Writes a file under config/soulsteal/, for a start or a reload to read. */
    static Path writeConfig(Path folder, String fileName, String yaml) throws IOException {
        Path file = folder.resolve("config").resolve(SoulStealMod.MOD_ID).resolve(fileName);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, yaml);
    }

    /** Plays the lines and returns what they printed, without the echoed lines. */
    List<String> run(String... lines) {
        // Only output added after this point is returned. Earlier lines stay in the list but are
        // skipped.
        int from = output.size();
        for (String line : lines) {
            console.handle(line);
        }
        // toList copies the view, so the next run's appends cannot invalidate what this call
        // returned.
        return output.subList(from, output.size()).stream().filter(line -> !line.startsWith("> ")).toList();
    }

    class_3222 player(String name) {
        // An unknown name throws here with the name in the message, rather than yielding a null
        // player later.
        return Objects.requireNonNull(server.method_3760().method_14566(name), name);
    }

    long balance(String name) {
        return mod.soulService().balanceOf(player(name).method_5667());
    }
}
