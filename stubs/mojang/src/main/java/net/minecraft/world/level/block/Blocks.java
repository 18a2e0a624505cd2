// Stand-in for Minecraft's Blocks: the blocks the mod and the console place or check.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only these blocks exist in this stub, and byId finds only them, while Minecraft's Blocks defines
 * every vanilla block.
 */
public final class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = register(new Block("air", false, false));
    public static final Block STONE = register(new Block("stone", false, false));
    public static final Block GLASS = register(new Block("glass", false, false));
    public static final Block OAK_SIGN = register(new Block("oak_sign", false, true));
    public static final Block OAK_WALL_SIGN = register(new WallSignBlock("oak_wall_sign"));
    public static final Block LECTERN = register(new LecternBlock("lectern"));
    public static final Block COMPOSTER = register(new Block("composter", false, false));
    public static final Block LOOM = register(new Block("loom", true, false));
    /**
     * The barrel has no facing in this stub, while Minecraft's barrel can face any of six
     * directions and also has an open property.
     */
    public static final Block BARREL = register(new Block("barrel", false, false));
    public static final Block SMOKER = register(new Block("smoker", true, false));
    public static final Block BLAST_FURNACE = register(new Block("blast_furnace", true, false));
    public static final Block SMITHING_TABLE = register(new Block("smithing_table", false, false));
    public static final Block GRINDSTONE = register(new Block("grindstone", true, false));
    public static final Block CARTOGRAPHY_TABLE = register(new Block("cartography_table", false, false));
    public static final Block BREWING_STAND = register(new Block("brewing_stand", false, false));
    public static final Block FLETCHING_TABLE = register(new Block("fletching_table", false, false));
    public static final Block CAULDRON = register(new Block("cauldron", false, false));
    public static final Block WATER_CAULDRON = register(new Block("water_cauldron", false, false));
    public static final Block LAVA_CAULDRON = register(new Block("lava_cauldron", false, false));
    public static final Block POWDER_SNOW_CAULDRON = register(new Block("powder_snow_cauldron", false, false));
    public static final Block STONECUTTER = register(new Block("stonecutter", true, false));

    private Blocks() {
    }

    private static Block register(Block block) {
        BY_ID.put(block.toString(), block);
        return block;
    }

    /** By id, "lectern" or "minecraft:lectern"; null when unknown. */
    public static Block byId(String id) {
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }
}
