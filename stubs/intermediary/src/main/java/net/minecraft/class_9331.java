// Stand-in for Minecraft's DataComponentType (intermediary class_9331): a named component type.
package net.minecraft;

public record class_9331<T>(String name) {
}
