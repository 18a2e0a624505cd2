// Stand-in for Minecraft's Property (intermediary class_2769): a block state property; only facing exists.
package net.minecraft;

public record class_2769<T>(String name) {
}
