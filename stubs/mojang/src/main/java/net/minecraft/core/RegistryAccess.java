// Stand-in for Minecraft's RegistryAccess: one server's registries. Items, effects and potions are
// built in (shared); enchantments, professions and trade sets are loaded anew for each server.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.VillagerTrades;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        for (Registry<?> registry : new Registry<?>[] {Items.REGISTRY, MobEffects.REGISTRY, Potions.REGISTRY,
                Enchantment.bootstrap(), VillagerProfession.bootstrap(), VillagerTrades.bootstrap()}) {
            registries.put(registry.key(), registry);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.identifier());
        }
        return registry;
    }
}
