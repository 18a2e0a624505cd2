// Stand-in for Fabric API's Event: listeners in registration order, one invoker built over them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** For the stand-in loader: each start is a fresh game, without an earlier start's listeners. */
    public void clear() {
        listeners.clear();
    }
}
