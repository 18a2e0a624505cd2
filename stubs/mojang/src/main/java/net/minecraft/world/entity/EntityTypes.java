// Stand-in for Minecraft's EntityTypes: the types of the entities the stand-in has.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Villager> VILLAGER = new EntityType<>(Identifier.withDefaultNamespace("villager"), 0.6, 1.95);
    public static final EntityType<Player> PLAYER = new EntityType<>(Identifier.withDefaultNamespace("player"), 0.6, 1.8);

    private EntityTypes() {
    }
}
