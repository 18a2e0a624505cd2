// Stand-in for Minecraft's Enchantment: its name and level range; the registry of the 42 vanilla ones.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;

public record Enchantment(Component description, int maxLevel) {
    /** Vanilla order, id:max level; "*" marks the treasure ones, which trade at double price. */
    private static final String VANILLA = "protection:4 fire_protection:4 feather_falling:4 blast_protection:4"
            + " projectile_protection:4 respiration:3 aqua_affinity:1 thorns:3 depth_strider:3 frost_walker:2*"
            + " binding_curse:1* soul_speed:3* swift_sneak:3* sharpness:5 smite:5 bane_of_arthropods:5 knockback:2"
            + " fire_aspect:2 looting:3 sweeping_edge:3 efficiency:5 silk_touch:1 unbreaking:3 fortune:3 power:5"
            + " punch:2 flame:1 infinity:1 luck_of_the_sea:3 lure:3 loyalty:3 impaling:5 riptide:3 channeling:1"
            + " multishot:1 quick_charge:3 piercing:4 density:5 breach:4 wind_burst:3* mending:1* vanishing_curse:1*";

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    /** A new enchantment registry, as a server loads it from the vanilla data pack. */
    public static Registry<Enchantment> bootstrap() {
        Registry<Enchantment> registry = new Registry<>(Registries.ENCHANTMENT);
        for (String entry : VANILLA.split(" ")) {
            String id = entry.substring(0, entry.indexOf(':'));
            int max = entry.charAt(entry.indexOf(':') + 1) - '0';
            Holder.Reference<Enchantment> holder = registry.register(Identifier.withDefaultNamespace(id),
                    new Enchantment(Component.translatable("enchantment.minecraft." + id), max));
            if (entry.endsWith("*")) {
                holder.bindTag(EnchantmentTags.DOUBLE_TRADE_PRICE);
            }
        }
        return registry;
    }
}
