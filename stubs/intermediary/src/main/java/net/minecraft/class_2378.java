// Stand-in for Minecraft's Registry (intermediary class_2378): entries in registration order.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public final class class_2378<T> implements class_7225.class_7226<T> {
    private final String name;
    private final Map<class_5321<T>, class_6880.class_6883<T>> entries = new LinkedHashMap<>();

    public class_2378(class_5321<class_2378<T>> key) {
        name = key.location().path();
    }

    public class_6880.class_6883<T> register(String path, T value) {
        class_6880.class_6883<T> holder = new class_6880.class_6883<>(class_5321.of(name, path), value);
        // A repeated path replaces the earlier holder in its old place, while Minecraft's registry
        // rejects a duplicate key.
        entries.put(holder.method_40237(), holder);
        return holder;
    }

    @Override
    public Stream<class_6880.class_6883<T>> method_42017() {
        return entries.values().stream();
    }

    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        return Optional.ofNullable(entries.get(key));
    }

    public class_6880.class_6883<T> method_46747(class_5321<T> key) {
        return method_46746(key).orElseThrow(() -> new IllegalStateException("missing " + key.location()));
    }

    public Optional<class_6880.class_6883<T>> get(String path) {
        return method_46746(class_5321.of(name, path));
    }
}
