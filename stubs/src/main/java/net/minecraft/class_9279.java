// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import java.util.function.Consumer;

/** NbtComponent: custom data on a stack, held as a compound that is copied on every change. */
public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public boolean method_57458() {
        return nbt.isEmpty();
    }

    public class_2487 method_57461() {
        return nbt.copy();
    }

    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> modifier) {
        class_2487 updated = stack.method_58695(type, field_49302).method_57461();
        modifier.accept(updated);
        // The component is set here even when empty, while the game removes it instead.
        stack.method_57379(type, new class_9279(updated));
    }
}
