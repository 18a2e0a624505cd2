// Stand-in for Minecraft's ItemEnchantments (intermediary class_9304): enchantments and their levels.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public record class_9304(Map<class_6880<class_1887>, Integer> levels) {
    public Set<class_6880<class_1887>> method_57534() {
        return levels.keySet();
    }
}
