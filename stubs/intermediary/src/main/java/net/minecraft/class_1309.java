// Stand-in for Minecraft's LivingEntity (intermediary class_1309): status effects.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    public final Map<class_1294, class_1293> effects = new LinkedHashMap<>();

    protected class_1309(class_1937 level, double width, double height) {
        super(level, width, height);
    }

    /**
     * Overwrites existing instances; Minecraft merges them and may refuse.
     */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    public boolean method_6016(class_1294 effect) {
        return effects.remove(effect) != null;
    }
}
