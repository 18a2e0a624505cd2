// Stand-in for Minecraft's LecternBlock: faces a horizontal direction.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * This stub's lectern has only a facing, while Minecraft's also has powered and has_book
 * properties.
 */
public class LecternBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LecternBlock(String id) {
        super(id, true, false);
    }
}
