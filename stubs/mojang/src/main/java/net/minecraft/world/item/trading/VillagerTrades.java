// Stand-in for Minecraft's villager trade data: a trade set for each workstation profession and
// level, with vanilla-like trades. "book", "stew" and "tipped" are the random trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Trades here give plain items. The game's cartographer also sells explorer maps, and its
 * leatherworker dyes the armor it sells at random. Its diamond tools, weapons and armor also come
 * enchanted at random.
 */
public final class VillagerTrades {
    /** Per profession, levels 1 to 5 split by "/", trades by ","; a trade is "N item [+ N item] > N item". */
    public static final Map<String, String> TRADES = Map.ofEntries(
            Map.entry("armorer", "15 coal > 1 emerald, 5 emerald > 1 iron_helmet, 9 emerald > 1 iron_chestplate,"
                    + " 7 emerald > 1 iron_leggings, 4 emerald > 1 iron_boots / 4 iron_ingot > 1 emerald, 36 emerald > 1 bell,"
                    + " 1 emerald > 1 chainmail_boots, 3 emerald > 1 chainmail_leggings / 1 lava_bucket > 1 emerald,"
                    + " 1 diamond > 1 emerald, 1 emerald > 1 chainmail_helmet, 4 emerald > 1 chainmail_chestplate,"
                    + " 5 emerald > 1 shield / 13 emerald > 1 diamond_boots, 19 emerald > 1 diamond_leggings"
                    + " / 13 emerald > 1 diamond_helmet, 21 emerald > 1 diamond_chestplate"),
            Map.entry("butcher", "14 chicken > 1 emerald, 7 porkchop > 1 emerald, 4 rabbit > 1 emerald, 1 emerald > 1 rabbit_stew"
                    + " / 15 coal > 1 emerald, 1 emerald > 5 cooked_porkchop, 1 emerald > 8 cooked_chicken"
                    + " / 7 mutton > 1 emerald, 10 beef > 1 emerald / 10 dried_kelp_block > 1 emerald / 10 sweet_berries > 1 emerald"),
            Map.entry("cartographer", "24 paper > 1 emerald, 7 emerald > 1 map / 11 glass_pane > 1 emerald / 1 compass > 1 emerald"
                    + " / 7 emerald > 1 item_frame, 3 emerald > 1 white_banner / 8 emerald > 1 globe_banner_pattern"),
            Map.entry("cleric", "32 rotten_flesh > 1 emerald, 1 emerald > 2 redstone / 3 gold_ingot > 1 emerald, 1 emerald > 1 lapis_lazuli"
                    + " / 2 rabbit_foot > 1 emerald, 4 emerald > 1 glowstone / 4 turtle_scute > 1 emerald, 9 glass_bottle > 1 emerald,"
                    + " 5 emerald > 1 ender_pearl / 22 nether_wart > 1 emerald, 3 emerald > 1 experience_bottle"),
            Map.entry("farmer", "20 wheat > 1 emerald, 26 potato > 1 emerald, 22 carrot > 1 emerald, 15 beetroot > 1 emerald,"
                    + " 1 emerald > 6 bread / 6 pumpkin > 1 emerald, 1 emerald > 4 pumpkin_pie, 1 emerald > 4 apple"
                    + " / 4 melon > 1 emerald, 3 emerald > 18 cookie / 1 emerald > 1 cake, stew"
                    + " / 3 emerald > 3 golden_carrot, 4 emerald > 3 glistering_melon_slice"),
            Map.entry("fisherman", "20 string > 1 emerald, 10 coal > 1 emerald, 6 cod + 1 emerald > 6 cooked_cod, 3 emerald > 1 cod_bucket"
                    + " / 15 cod > 1 emerald, 6 salmon + 1 emerald > 6 cooked_salmon, 2 emerald > 1 campfire / 13 salmon > 1 emerald"
                    + " / 6 tropical_fish > 1 emerald / 4 pufferfish > 1 emerald, 8 oak_boat > 1 emerald"),
            Map.entry("fletcher", "32 stick > 1 emerald, 1 emerald > 16 arrow, 10 gravel + 1 emerald > 10 flint"
                    + " / 26 flint > 1 emerald, 2 emerald > 1 bow / 14 string > 1 emerald, 3 emerald > 1 crossbow"
                    + " / 24 feather > 1 emerald / 8 tripwire_hook > 1 emerald, tipped"),
            Map.entry("leatherworker", "6 leather > 1 emerald, 3 emerald > 1 leather_leggings, 7 emerald > 1 leather_chestplate"
                    + " / 26 flint > 1 emerald, 5 emerald > 1 leather_helmet, 4 emerald > 1 leather_boots"
                    + " / 9 rabbit_hide > 1 emerald, 7 emerald > 1 leather_chestplate / 4 turtle_scute > 1 emerald,"
                    + " 6 emerald > 1 leather_horse_armor / 6 emerald > 1 saddle, 5 emerald > 1 leather_helmet"),
            Map.entry("librarian", "24 paper > 1 emerald, book, 9 emerald > 1 bookshelf / 4 book > 1 emerald, book, 1 emerald > 4 lantern"
                    + " / 5 ink_sac > 1 emerald, book, 1 emerald > 4 glass / 2 writable_book > 1 emerald, book, 5 emerald > 1 clock,"
                    + " 4 emerald > 1 compass / 20 emerald > 1 name_tag"),
            Map.entry("mason", "10 clay_ball > 1 emerald, 1 emerald > 10 brick / 20 stone > 1 emerald, 1 emerald > 4 chiseled_stone_bricks"
                    + " / 16 granite > 1 emerald, 16 andesite > 1 emerald, 16 diorite > 1 emerald, 1 emerald > 4 polished_andesite"
                    + " / 12 quartz > 1 emerald, 1 emerald > 1 white_terracotta / 1 emerald > 1 quartz_pillar, 1 emerald > 1 quartz_block"),
            Map.entry("shepherd", "18 white_wool > 1 emerald, 2 emerald > 1 shears / 12 white_dye > 1 emerald, 1 emerald > 1 white_wool,"
                    + " 1 emerald > 4 white_carpet / 12 yellow_dye > 1 emerald, 3 emerald > 1 white_bed"
                    + " / 12 brown_dye > 1 emerald, 3 emerald > 1 white_banner / 2 emerald > 3 painting"),
            Map.entry("toolsmith", "15 coal > 1 emerald, 1 emerald > 1 stone_axe, 1 emerald > 1 stone_shovel, 1 emerald > 1 stone_pickaxe,"
                    + " 1 emerald > 1 stone_hoe / 4 iron_ingot > 1 emerald, 36 emerald > 1 bell / 30 flint > 1 emerald,"
                    + " 4 emerald > 1 diamond_hoe / 1 diamond > 1 emerald, 12 emerald > 1 diamond_axe / 18 emerald > 1 diamond_pickaxe"),
            Map.entry("weaponsmith", "15 coal > 1 emerald, 3 emerald > 1 iron_axe, 2 emerald > 1 iron_sword"
                    + " / 4 iron_ingot > 1 emerald, 36 emerald > 1 bell / 24 flint > 1 emerald"
                    + " / 1 diamond > 1 emerald, 12 emerald > 1 diamond_axe / 8 emerald > 1 diamond_sword"));

    /** Suspicious stew effects a farmer sells, effect:duration in ticks. */
    private static final String[] STEW_EFFECTS = {"night_vision:100", "jump_boost:160", "weakness:140", "blindness:120", "poison:280", "saturation:7"};
    /** Villager XP per level for what the villager sells, and for what it buys. */
    private static final int[] SELL_XP = {1, 5, 10, 15, 30};
    private static final int[] BUY_XP = {2, 10, 20, 30, 30};

    private VillagerTrades() {
    }

    public static ResourceKey<TradeSet> key(String profession, int level) {
        return ResourceKey.create(Registries.TRADE_SET, Identifier.withDefaultNamespace(profession + "/level_" + level));
    }

    /** A new trade set registry: "minecraft:PROFESSION/level_N" for the 13 professions and levels 1 to 5. */
    public static Registry<TradeSet> bootstrap() {
        Registry<TradeSet> registry = new Registry<>(Registries.TRADE_SET);
        TRADES.forEach((profession, text) -> {
            String[] levels = text.split("/");
            for (int level = 1; level <= levels.length; level++) {
                List<Holder<VillagerTrade>> trades = new ArrayList<>();
                for (String trade : levels[level - 1].split(",")) {
                    trades.add(Holder.direct(parse(trade.trim(), level)));
                }
                registry.register(key(profession, level).identifier(), new TradeSet(trades));
            }
        });
        return registry;
    }

    private static VillagerTrade parse(String trade, int level) {
        int sellXp = SELL_XP[level - 1];
        switch (trade) {
            case "book":
                return new VillagerTrade(context -> enchantedBook(context, sellXp));
            case "stew":
                return new VillagerTrade(context -> {
                    String[] effect = STEW_EFFECTS[context.getRandom().nextInt(STEW_EFFECTS.length)].split(":");
                    ItemStack stew = new ItemStack(Items.byId("suspicious_stew"));
                    stew.set(DataComponents.SUSPICIOUS_STEW_EFFECTS, new SuspiciousStewEffects(
                            List.of(new SuspiciousStewEffects.Entry(MobEffects.byId(effect[0]), Integer.parseInt(effect[1])))));
                    return new MerchantOffer(new ItemCost(Items.EMERALD), Optional.empty(), stew, 12, sellXp, 0.05f);
                });
            case "tipped":
                return new VillagerTrade(context -> {
                    List<Holder.Reference<Potion>> potions = Potions.REGISTRY.listElements().toList();
                    ItemStack arrows = new ItemStack(Items.byId("tipped_arrow"), 5);
                    // Draws from the 17 potions in the stub's registry, so fewer potions can come
                    // up than in the game.
                    arrows.set(DataComponents.POTION_CONTENTS, new PotionContents(potions.get(context.getRandom().nextInt(potions.size()))));
                    return new MerchantOffer(new ItemCost(Items.EMERALD, 2), Optional.of(new ItemCost(Items.byId("arrow"), 5)), arrows, 12, sellXp, 0.05f);
                });
            default:
                String[] sides = trade.split(">");
                String[] costs = sides[0].split("\\+");
                ItemCost costA = cost(costs[0]);
                Optional<ItemCost> costB = costs.length > 1 ? Optional.of(cost(costs[1])) : Optional.empty();
                ItemCost result = cost(sides[1]);
                boolean buys = result.item().value() == Items.EMERALD;
                return new VillagerTrade(context -> new MerchantOffer(costA, costB, result.itemStack(),
                        buys ? 16 : 12, buys ? BUY_XP[level - 1] : sellXp, 0.05f));
        }
    }

    private static ItemCost cost(String text) {
        String[] p = text.trim().split(" ");
        return new ItemCost(Items.byId(p[1]), Integer.parseInt(p[0]));
    }

    /** A random enchantment and level from the registry, for 2 + rand(5 + 10 x level) + 3 x level emeralds (doubled for treasure, at most 64) and a book. */
    private static MerchantOffer enchantedBook(LootContext context, int xp) {
        RandomSource random = context.getRandom();
        // Draws from every registered enchantment, while the game draws only from its tradeable
        // enchantment tag.
        List<Holder.Reference<Enchantment>> all = context.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements().toList();
        Holder.Reference<Enchantment> enchantment = all.get(random.nextInt(all.size()));
        Enchantment value = enchantment.value();
        int level = value.getMinLevel() + random.nextInt(value.getMaxLevel() - value.getMinLevel() + 1);
        int price = 2 + random.nextInt(5 + level * 10) + 3 * level;
        if (enchantment.is(EnchantmentTags.DOUBLE_TRADE_PRICE)) {
            price *= 2;
        }
        return new MerchantOffer(new ItemCost(Items.EMERALD, Math.min(price, 64)), Optional.of(new ItemCost(Items.BOOK)),
                EnchantmentHelper.createBook(new EnchantmentInstance(enchantment, level)), 12, xp, 0.2f);
    }
}
