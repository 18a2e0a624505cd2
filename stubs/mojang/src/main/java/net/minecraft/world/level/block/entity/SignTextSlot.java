// Stand-in for the mod's view of a sign's two sides.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot {
    FRONT, BACK
}
