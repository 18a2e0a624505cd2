// Stand-in for Minecraft's Potions: the built-in registry of brewable potions with an effect.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Holds 17 single-effect potions; the game's registry also has water, awkward, mundane, thick,
 * turtle master and more long_ and strong_ variants.
 */
public final class Potions {
    public static final Registry<Potion> REGISTRY = new Registry<>(Registries.POTION);

    /** id=effect:duration:amplifier */
    private static final String DATA = "night_vision=night_vision:3600:0 invisibility=invisibility:3600:0"
            + " leaping=jump_boost:3600:0 fire_resistance=fire_resistance:3600:0 swiftness=speed:3600:0"
            + " long_swiftness=speed:9600:0 strong_swiftness=speed:1800:1 slowness=slowness:1800:0"
            + " water_breathing=water_breathing:3600:0 healing=instant_health:1:0 harming=instant_damage:1:0"
            + " poison=poison:900:0 strong_poison=poison:432:1 regeneration=regeneration:900:0"
            + " strength=strength:3600:0 weakness=weakness:1800:0 slow_falling=slow_falling:1800:0";

    static {
        for (String entry : DATA.split(" ")) {
            String[] p = entry.split("[=:]");
            MobEffectInstance effect = new MobEffectInstance(MobEffects.byId(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
            REGISTRY.register(Identifier.withDefaultNamespace(p[0]), new Potion(p[0].replaceFirst("^(long|strong)_", ""), List.of(effect)));
        }
    }

    private Potions() {
    }
}
