// Stand-in for Minecraft's Items (intermediary class_1802): the mod's items; get() makes the rest by path.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1802 {
    public static final Map<String, class_1792> ALL = new LinkedHashMap<>();
    public static final class_1792 field_8529 = get("book");
    public static final class_1792 field_8598 = get("enchanted_book");
    public static final class_1792 field_8687 = get("emerald");

    public static class_1792 get(String path) {
        return ALL.computeIfAbsent(path, class_1792::new);
    }
}
