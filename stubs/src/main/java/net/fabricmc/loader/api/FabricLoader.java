// Stand-in for the game: a plain replacement for Fabric's type of this name (see README).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

/**
 * The loader: reads each fabric.mod.json on the classpath, creates the classes its
 * entrypoints.main names and calls onInitialize.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<ModInitializer> mainEntrypoints = new ArrayList<>();
    /**
     * This path is fixed and relative unless setConfigDir changes it; Fabric gives the config
     * folder of the game directory.
     */
    private Path configDir = Path.of("run", "config");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        // Only the main key returns entry points here; Fabric also serves other keys, such as
        // client and server.
        return "main".equals(key) ? mainEntrypoints.stream().map(type::cast).toList() : List.of();
    }

    public void initializeMods() {
        mainEntrypoints.clear();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    for (JsonElement className : entrypoints == null ? List.<JsonElement>of() : entrypoints.getAsJsonArray("main")) {
                        mainEntrypoints.add((ModInitializer) Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create a mod's entry point", exception);
        }
        mainEntrypoints.forEach(ModInitializer::onInitialize);
    }
}
