// Stand-in for Minecraft's Holder (intermediary class_6880) and Holder.Reference (class_6883): a
// registry entry with its key and tags.
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public interface class_6880<T> {
    T comp_349();

    boolean method_40220(class_6862<T> tag);

    boolean method_40225(class_5321<T> key);

    Optional<class_5321<T>> method_40230();

    final class class_6883<T> implements class_6880<T> {
        /**
         * Starts empty and can be filled directly, while Minecraft's holder throws when its tags
         * were never bound.
         */
        public final Set<class_6862<T>> tags = new HashSet<>();
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean method_40225(class_5321<T> key) {
            return this.key.equals(key);
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }
    }
}
