// Stand-in for Forge's per-event cancellable bus: a listener returning true cancels the event and ends the post.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class CancellableEventBus<T> {
    private final List<Predicate<T>> listeners = new ArrayList<>();

    // The host's part: a new start of the game begins with no listeners.
    public void clear() {
        listeners.clear();
    }

    public void addListener(Predicate<T> listener) {
        listeners.add(listener);
    }

    // Returns whether the event was cancelled.
    public boolean post(T event) {
        for (Predicate<T> listener : listeners) {
            if (listener.test(event)) return true;
        }
        return false;
    }
}
