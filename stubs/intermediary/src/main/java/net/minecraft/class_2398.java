// Stand-in for Minecraft's ParticleTypes (intermediary class_2398): the particles the mod sends, by name.
package net.minecraft;

public final class class_2398 {
    public static final String field_11211 = "happy_villager";
    public static final String field_11231 = "angry_villager";
}
