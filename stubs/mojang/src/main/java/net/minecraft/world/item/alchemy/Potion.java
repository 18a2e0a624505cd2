// Stand-in for Minecraft's Potion: a base name (shared by long_ and strong_ variants) and effects.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, List<MobEffectInstance> effects) {
        this.name = name;
        this.effects = effects;
    }

    public String name() {
        return name;
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }
}
