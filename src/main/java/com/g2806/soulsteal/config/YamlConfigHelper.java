package com.g2806.soulsteal.config;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads the parsed YAML trees of config.yml, shop.yml and catalog.yml. Every typed read takes the
 * value to use when the key is absent or holds an unusable kind of value.
 */
public final class YamlConfigHelper {
    private YamlConfigHelper() {
    }

    /**
     * Writes the default text when the file does not exist yet, then parses the file. A file that
     * is not YAML, or whose top level is not a map, is reported as an IOException naming it.
     */
    public static Map<String, Object> loadOrCreate(Path file, String defaultYaml) throws IOException {
        // Only a missing file gets the default text. An existing file, even an empty one, is never
        // overwritten.
        if (Files.notExists(file)) {
            Files.writeString(file, defaultYaml, StandardCharsets.UTF_8);
        }

        Object loaded;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            loaded = new Yaml().load(reader);
        } catch (YAMLException exception) {
            // Parse errors are rethrown as IOException, so callers see one exception type for a
            // bad file and for an unreadable one.
            throw new IOException("Invalid YAML in " + file + ": " + exception.getMessage(), exception);
        }
        // An empty document parses to null and reads as an empty map, so every typed read falls
        // back.
        if (loaded == null) {
            return new LinkedHashMap<>();
        }
        if (!(loaded instanceof Map<?, ?> map)) {
            throw new IOException("The top level of " + file + " must be a map.");
        }
        return toStringMap(map);
    }

    /**
     * A missing or non-map child gives a fresh empty map, so nested reads can be chained without
     * null checks.
     */
    public static Map<String, Object> section(Map<String, Object> map, String key) {
        return map.get(key) instanceof Map<?, ?> child ? toStringMap(child) : new LinkedHashMap<>();
    }

    public static String string(Map<String, Object> map, String key, String fallback) {
        Object value = map.get(key);
        // Any scalar becomes text: 5 reads as "5" and true as "true". Maps and lists count as
        // absent.
        return value == null || value instanceof Map<?, ?> || value instanceof List<?> ? fallback : String.valueOf(value);
    }

    public static boolean bool(Map<String, Object> map, String key, boolean fallback) {
        Object value = map.get(key);
        if (value instanceof Boolean flag) {
            return flag;
        }
        // Only the strings true or false, in any case and with spaces around them, are accepted.
        // Other strings and numbers such as 1 give the fallback.
        if (value instanceof String text && (text.trim().equalsIgnoreCase("true") || text.trim().equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(text.trim());
        }
        return fallback;
    }

    public static int intValue(Map<String, Object> map, String key, int fallback) {
        Number number = number(map, key);
        // The fraction is cut toward zero: 2.9 reads as 2 and "-2.9" as -2.
        return number == null ? fallback : number.intValue();
    }

    public static long longValue(Map<String, Object> map, String key, long fallback) {
        Number number = number(map, key);
        return number == null ? fallback : number.longValue();
    }

    public static double doubleValue(Map<String, Object> map, String key, double fallback) {
        Number number = number(map, key);
        return number == null ? fallback : number.doubleValue();
    }

    public static List<Object> list(Map<String, Object> map, String key) {
        // This is a copy, so callers may change it without touching the parsed tree.
        return map.get(key) instanceof List<?> items ? new ArrayList<>(items) : new ArrayList<>();
    }

    /**
     * A single scalar counts as a list of one; null items are left out.
     */
    public static List<String> stringList(Map<String, Object> map, String key) {
        Object value = map.get(key);
        List<String> strings = new ArrayList<>();
        if (value instanceof List<?> items) {
            for (Object item : items) {
                if (item != null) {
                    strings.add(String.valueOf(item));
                }
            }
        } else if (value != null && !(value instanceof Map<?, ?>)) {
            strings.add(String.valueOf(value));
        }
        return strings;
    }

    /**
     * Type names are matched against enum constants, so they are trimmed and upper-cased here:
     * "item" reads as "ITEM".
     */
    public static String requiredType(Map<String, Object> map, String key, String fallback) {
        return string(map, key, fallback).trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Returns null when the key is absent or its value is neither a number nor numeric text.
     */
    private static Number number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number number) {
            return number;
        }
        if (value instanceof String text) {
            try {
                // Quoted numbers are accepted too, so " 12 " and "1.5" parse. Any other text
                // counts as absent.
                return new BigDecimal(text.trim());
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    private static Map<String, Object> toStringMap(Map<?, ?> raw) {
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : raw.entrySet()) {
            // Null keys are dropped, and other keys become their text, so a key written 1 is read
            // as "1". If two keys print the same, the one iterated later wins.
            if (entry.getKey() != null) {
                converted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return converted;
    }
}
