// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks the mod and the console place.
package net.minecraft;

import java.util.List;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", false, false);
    public static final class_2248 field_10340 = new class_2248("stone", false, false);
    public static final class_2248 field_10033 = new class_2248("glass", false, false);
    public static final class_2248 field_16330 = new class_2248("lectern", true, false);
    public static final class_2248 field_10187 = new class_2248("oak_wall_sign", true, true);
    public static final List<class_2248> ALL = List.of(field_10124, field_10340, field_10033, field_16330, field_10187);
}
