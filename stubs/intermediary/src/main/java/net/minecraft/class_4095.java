// Stand-in for Minecraft's Brain (intermediary class_4095): memories by type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class class_4095 {
    /**
     * Takes any memory type, while Minecraft's Brain rejects unregistered ones.
     */
    private final Map<class_4140<?>, Object> memories = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Optional<T> method_18904(class_4140<T> type) {
        return Optional.ofNullable((T) memories.get(type));
    }

    public <T> void method_18878(class_4140<T> type, T value) {
        memories.put(type, value);
    }
}
