// Stand-in for Minecraft's VillagerData: profession and level (1 novice to 5 master).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

public record VillagerData(Holder<VillagerProfession> profession, int level) {
    /** The XP at which each level starts. */
    private static final int[] LEVEL_XP = {0, 10, 70, 150, 250};

    public VillagerData withProfession(Holder<VillagerProfession> newProfession) {
        return new VillagerData(newProfession, level);
    }

    public VillagerData withLevel(int newLevel) {
        return new VillagerData(profession, newLevel);
    }

    public static int getMinXpPerLevel(int level) {
        return level >= 1 && level <= 5 ? LEVEL_XP[level - 1] : 0;
    }

    public static boolean canLevelUp(int level) {
        return level >= 1 && level < 5;
    }
}
