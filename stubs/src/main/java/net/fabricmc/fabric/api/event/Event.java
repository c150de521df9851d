// Stand-in for the game: a plain replacement for Fabric's type of this name (see README).
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** An event: listeners are registered, and the invoker calls each of them in order. */
public final class Event<T> {
    private static final List<Event<?>> EVENTS = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        EVENTS.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** A new server starts with no listeners, so mods loaded again do not answer twice. */
    public static void clearAll() {
        EVENTS.forEach(event -> event.listeners.clear());
    }
}
