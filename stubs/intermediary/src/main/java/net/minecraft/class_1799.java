// Stand-in for Minecraft's ItemStack (intermediary class_1799): item, count and data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public final class_1792 item;
    public int count;
    /**
     * Holds only components set on this stack; Minecraft's ItemStack also falls back to its item's
     * default components.
     */
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_31574(class_1792 item) {
        return this.item.equals(item);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57824(class_9331<T> type) {
        return method_58694(type);
    }

    public <T> void set(class_9331<T> type, T value) {
        components.put(type, value);
    }
}
