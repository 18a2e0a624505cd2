// Stand-in for Minecraft's Registry: elements by key, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(Identifier id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        // A second register under the same id silently replaces the first here, where Minecraft's
        // registry throws on a duplicate key.
        byKey.put(holder.key(), holder);
        return holder;
    }

    public Stream<Holder.Reference<T>> listElements() {
        return byKey.values().stream();
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
        return Optional.ofNullable(byKey.get(id));
    }

    /** By id, "minecraft:farmer" or "farmer". */
    public Optional<Holder.Reference<T>> get(String id) {
        return get(ResourceKey.create(key, Identifier.parse(id)));
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> id) {
        return get(id).orElseThrow(() -> new NoSuchElementException("Missing element " + id.identifier()));
    }

    public Optional<T> getOptional(ResourceKey<T> id) {
        return get(id).map(Holder.Reference::value);
    }
}
