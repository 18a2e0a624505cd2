// Stand-in for Forge's per-event bus: listeners run in the order added.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    // The host's part: a new start of the game begins with no listeners.
    public void clear() {
        listeners.clear();
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void post(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
    }
}
