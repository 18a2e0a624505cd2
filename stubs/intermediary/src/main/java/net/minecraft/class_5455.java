// Stand-in for Minecraft's RegistryAccess (intermediary class_5455): the registries by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * The add method has no counterpart in Minecraft's RegistryAccess, whose registries are fixed.
 */
public final class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    public <T> void add(class_5321<class_2378<T>> key, class_2378<T> registry) {
        registries.put(key, registry);
    }

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<class_2378<T>> key) {
        class_2378<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("missing registry " + key.location());
        }
        return (class_2378<T>) registry;
    }

    public <T> class_7225.class_7226<T> method_46762(class_5321<class_2378<T>> key) {
        return method_30530(key);
    }
}
