// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Registry: values by id and ids by value. */
public final class class_2378<T> {
    private final Map<class_2960, class_6880<T>> entries = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    T register(String path, T value) {
        class_2960 id = new class_2960("minecraft", path);
        entries.put(id, new class_6880<>(id, value));
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public boolean method_10250(class_2960 id) {
        return entries.containsKey(id);
    }

    public T method_63535(class_2960 id) {
        class_6880<T> entry = entries.get(id);
        return entry == null ? null : entry.value();
    }

    public Optional<class_6880<T>> method_10223(class_2960 id) {
        return Optional.ofNullable(entries.get(id));
    }
}
