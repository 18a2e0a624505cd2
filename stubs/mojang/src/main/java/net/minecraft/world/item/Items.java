// Stand-in for Minecraft's Items: the built-in item registry (the items the trades use) and some item tags.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * Only the items the trades use are registered here, a small part of the game's item registry.
 */
public final class Items {
    public static final Registry<Item> REGISTRY = new Registry<>(Registries.ITEM);

    private static final String IDS = "air emerald book enchanted_book suspicious_stew tipped_arrow arrow coal iron_helmet"
            + " iron_chestplate iron_leggings iron_boots iron_ingot bell chainmail_boots chainmail_leggings"
            + " lava_bucket diamond chainmail_helmet chainmail_chestplate shield diamond_boots diamond_leggings"
            + " diamond_helmet diamond_chestplate chicken porkchop rabbit rabbit_stew cooked_porkchop"
            + " cooked_chicken mutton beef dried_kelp_block sweet_berries paper map glass_pane compass"
            + " item_frame white_banner globe_banner_pattern rotten_flesh redstone gold_ingot lapis_lazuli"
            + " rabbit_foot glowstone turtle_scute glass_bottle ender_pearl nether_wart experience_bottle wheat"
            + " potato carrot beetroot bread pumpkin pumpkin_pie apple melon cookie cake golden_carrot"
            + " glistering_melon_slice string cod cooked_cod cod_bucket salmon cooked_salmon campfire"
            + " tropical_fish pufferfish oak_boat stick gravel flint bow crossbow feather tripwire_hook leather"
            + " leather_leggings leather_chestplate leather_helmet leather_boots rabbit_hide leather_horse_armor"
            + " saddle bookshelf lantern ink_sac glass writable_book clock name_tag clay_ball brick stone"
            + " chiseled_stone_bricks granite andesite diorite polished_andesite quartz white_terracotta"
            + " quartz_pillar quartz_block white_wool shears white_dye white_carpet yellow_dye white_bed"
            + " brown_dye painting stone_axe stone_shovel stone_pickaxe stone_hoe diamond_hoe diamond_axe"
            + " diamond_pickaxe iron_axe iron_sword diamond_sword";
    /** tag=item,item... */
    private static final String TAGS = "arrows=arrow,tipped_arrow fishes=cod,salmon,tropical_fish,pufferfish,cooked_cod,cooked_salmon"
            + " wool=white_wool wool_carpets=white_carpet beds=white_bed banners=white_banner coals=coal"
            + " bookshelf_books=book,enchanted_book,writable_book lectern_books=writable_book"
            + " axes=stone_axe,iron_axe,diamond_axe pickaxes=stone_pickaxe,diamond_pickaxe shovels=stone_shovel"
            + " hoes=stone_hoe,diamond_hoe swords=iron_sword,diamond_sword"
            + " head_armor=iron_helmet,chainmail_helmet,diamond_helmet,leather_helmet"
            + " chest_armor=iron_chestplate,chainmail_chestplate,diamond_chestplate,leather_chestplate"
            + " leg_armor=iron_leggings,chainmail_leggings,diamond_leggings,leather_leggings"
            + " foot_armor=iron_boots,chainmail_boots,diamond_boots,leather_boots";

    static {
        for (String id : IDS.split(" ")) {
            Item item = new Item();
            item.holder = REGISTRY.register(Identifier.withDefaultNamespace(id), item);
        }
        // Tags hold only the items listed above, such as white wool alone under wool; the game's
        // tags also list the other colors and variants.
        for (String tag : TAGS.split(" ")) {
            String[] p = tag.split("[=,]");
            TagKey<Item> key = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(p[0]));
            for (int i = 1; i < p.length; i++) {
                byId(p[i]).builtInRegistryHolder().bindTag(key);
            }
        }
    }

    public static final Item AIR = byId("air");
    public static final Item EMERALD = byId("emerald");
    public static final Item BOOK = byId("book");
    public static final Item ENCHANTED_BOOK = byId("enchanted_book");

    private Items() {
    }

    /** By id, "bread" or "minecraft:bread". */
    public static Item byId(String id) {
        // An unknown id throws here, while the game's defaulted item registry gives air for an id
        // it does not know.
        return REGISTRY.get(id).orElseThrow(() -> new IllegalArgumentException("Unknown item: " + id)).value();
    }
}
