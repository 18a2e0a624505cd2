// Stand-in for Minecraft's Registries (intermediary class_7924): the registries' keys.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1887>> field_41265 = class_5321.of("root", "enchantment");
    public static final class_5321<class_2378<class_3852>> field_41234 = class_5321.of("root", "villager_profession");
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.of("root", "item");
}
