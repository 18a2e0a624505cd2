// Stand-in for Minecraft's EntityType: an id and the size of the bounding box.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public record EntityType<T extends Entity>(Identifier id, double width, double height) {
}
