// Stand-in for Minecraft's ContextKey: a named, typed loot parameter.
package net.minecraft.util.context;

public record ContextKey<T>(String name) {
}
