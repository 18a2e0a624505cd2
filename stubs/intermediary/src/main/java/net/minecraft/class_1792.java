// Stand-in for Minecraft's Item (intermediary class_1792): an item named by its registry path.
package net.minecraft;

public record class_1792(String path) {
}
