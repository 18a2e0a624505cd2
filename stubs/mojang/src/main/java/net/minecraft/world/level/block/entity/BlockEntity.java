// Stand-in for Minecraft's BlockEntity: extra state kept for the block at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final Level level;
    private final BlockPos pos;

    public BlockEntity(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public BlockState getBlockState() {
        return level.getBlockState(pos);
    }

    /** Marks the data for saving; the stand-in keeps everything in memory, so nothing to do. */
    public void setChanged() {
    }
}
