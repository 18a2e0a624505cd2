// Stand-in for Minecraft's WallSignBlock: a sign on a wall, facing a horizontal direction.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class WallSignBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WallSignBlock(String id) {
        super(id, true, true);
    }
}
