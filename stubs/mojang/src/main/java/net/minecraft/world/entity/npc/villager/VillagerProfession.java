// Stand-in for Minecraft's VillagerProfession: a name and the trade set of each level; the registry
// holds none, the 13 workstation professions and nitwit.
package net.minecraft.world.entity.npc.villager;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrades;

/**
 * Holds only a name and per-level trade set keys; the game's profession also carries job site
 * rules, requested items, secondary points of interest and a work sound.
 */
public record VillagerProfession(Component name, Map<Integer, ResourceKey<TradeSet>> trades) {
    public static final ResourceKey<VillagerProfession> NONE = key("none");
    public static final ResourceKey<VillagerProfession> ARMORER = key("armorer");
    public static final ResourceKey<VillagerProfession> BUTCHER = key("butcher");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = key("cartographer");
    public static final ResourceKey<VillagerProfession> CLERIC = key("cleric");
    public static final ResourceKey<VillagerProfession> FARMER = key("farmer");
    public static final ResourceKey<VillagerProfession> FISHERMAN = key("fisherman");
    public static final ResourceKey<VillagerProfession> FLETCHER = key("fletcher");
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = key("leatherworker");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = key("librarian");
    public static final ResourceKey<VillagerProfession> MASON = key("mason");
    public static final ResourceKey<VillagerProfession> NITWIT = key("nitwit");
    public static final ResourceKey<VillagerProfession> SHEPHERD = key("shepherd");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = key("toolsmith");
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = key("weaponsmith");

    private static ResourceKey<VillagerProfession> key(String id) {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(id));
    }

    /** The trade set of the level, or null when the profession has none there. */
    public ResourceKey<TradeSet> getTrades(int level) {
        return trades.get(level);
    }

    public static Registry<VillagerProfession> bootstrap() {
        Registry<VillagerProfession> registry = new Registry<>(Registries.VILLAGER_PROFESSION);
        for (String id : "none armorer butcher cartographer cleric farmer fisherman fletcher leatherworker librarian mason nitwit shepherd toolsmith weaponsmith".split(" ")) {
            Map<Integer, ResourceKey<TradeSet>> trades = new HashMap<>();
            if (VillagerTrades.TRADES.containsKey(id)) {
                for (int level = 1; level <= 5; level++) {
                    trades.put(level, VillagerTrades.key(id, level));
                }
            }
            registry.register(Identifier.withDefaultNamespace(id), new VillagerProfession(Component.translatable("entity.minecraft.villager." + id), trades));
        }
        return registry;
    }
}
