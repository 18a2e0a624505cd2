// Stand-in for Minecraft's DataComponents (intermediary class_9334): only the stored enchantments.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9304> field_49643 = new class_9331<>("stored_enchantments");
}
