// Stand-in for Minecraft's WallSignBlock (intermediary class_2551): its facing property.
package net.minecraft;

public final class class_2551 {
    public static final class_2769<class_2350> field_11726 = new class_2769<>("facing");
}
