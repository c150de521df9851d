// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** NbtCompound: named string and long values. */
public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public String method_68564(String key, String fallback) {
        return values.get(key) instanceof String value ? value : fallback;
    }

    public long method_68080(String key, long fallback) {
        return values.get(key) instanceof Long value ? value : fallback;
    }

    boolean isEmpty() {
        return values.isEmpty();
    }

    class_2487 copy() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }
}
