// Stand-in for Minecraft's HolderLookup (intermediary class_7225) and its RegistryLookup (class_7226).
package net.minecraft;

import java.util.stream.Stream;

public interface class_7225 {
    interface class_7226<T> {
        Stream<class_6880.class_6883<T>> method_42017();
    }
}
