// Stand-in for Minecraft's MobEffects: the built-in effect registry (glowing and those potions and
// suspicious stews give).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Registry<MobEffect> REGISTRY = new Registry<>(Registries.MOB_EFFECT);
    public static final Holder<MobEffect> GLOWING = register("glowing");

    static {
        // Only these effects exist here, where Minecraft registers many more, so byId throws
        // NoSuchElementException for any other id.
        for (String id : ("speed slowness strength instant_health instant_damage jump_boost regeneration fire_resistance"
                + " water_breathing invisibility blindness night_vision weakness poison saturation slow_falling").split(" ")) {
            register(id);
        }
    }

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id) {
        return REGISTRY.register(Identifier.withDefaultNamespace(id), new MobEffect("effect.minecraft." + id));
    }

    public static Holder<MobEffect> byId(String id) {
        return REGISTRY.get(id).orElseThrow();
    }
}
