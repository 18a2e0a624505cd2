// Stand-in for Minecraft's LecternBlock (intermediary class_3715): its facing property.
package net.minecraft;

public final class class_3715 {
    public static final class_2769<class_2350> field_16404 = new class_2769<>("facing");
}
