/*
 * Loads and saves the single SoulStealData instance as pretty-printed UTF-8 JSON in
 * soulsteal-data.json under the given directory. Call load before services rely on stored values;
 * until then data() returns a fresh empty instance.
 */
package com.g2806.soulsteal.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class SoulStealDataStore {
    private static final Gson GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .setPrettyPrinting()
        .create();

    private final Path dataDirectory;
    private final Path dataFile;
    private SoulStealData data = new SoulStealData();

    public SoulStealDataStore(Path dataDirectory) {
        this.dataDirectory = dataDirectory;
        this.dataFile = dataDirectory.resolve("soulsteal-data.json");
    }

    /**
     * Creates the directory and, on first run, writes an empty data file right away. Otherwise it
     * parses the file, treats an empty document (Gson returns null) as fresh data, and normalizes
     * anything it parsed.
     */
    public synchronized void load() throws IOException {
        Files.createDirectories(this.dataDirectory);
        if (Files.notExists(this.dataFile)) {
            this.data = new SoulStealData();
            this.save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(this.dataFile, StandardCharsets.UTF_8)) {
            SoulStealData loaded = GSON.fromJson(reader, SoulStealData.class);
            this.data = loaded == null ? new SoulStealData() : loaded.normalize();
        }
    }

    /**
     * Returns the live object, not a copy; the lock covers only the read of the reference, not
     * later changes made through it.
     */
    public synchronized SoulStealData data() {
        return this.data;
    }

    /**
     * Writes to a sibling .tmp file first and then moves it over the real file, atomically where
     * the file system allows, so a crash mid-write leaves the previous file intact. If atomic
     * moves are unsupported, it falls back to a plain replacing move.
     */
    public synchronized void save() throws IOException {
        Files.createDirectories(this.dataDirectory);
        Path tempFile = this.dataFile.resolveSibling(this.dataFile.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
            GSON.toJson(this.data, writer);
        }
        try {
            Files.move(tempFile, this.dataFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(tempFile, this.dataFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
