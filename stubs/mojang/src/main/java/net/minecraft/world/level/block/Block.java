// Stand-in for Minecraft's Block: an id, whether it faces a horizontal direction, whether it is a sign.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final String id;
    private final boolean sign;
    private final BlockState defaultState;

    public Block(String id, boolean facing, boolean sign) {
        this.id = id;
        this.sign = sign;
        this.defaultState = new BlockState(this, facing ? Map.of(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH) : Map.of());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Whether placing it makes a sign block entity. */
    public boolean isSign() {
        return sign;
    }

    @Override
    public String toString() {
        return id;
    }
}
