// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the mod plays, by name.
package net.minecraft;

public final class class_3417 {
    public static final String field_14815 = "entity.villager.yes";
    public static final String field_15008 = "entity.villager.no";
}
