// Stand-in for Minecraft's LootContextParams: the parameters of a villager trade roll.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.Unit;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * This stub has only three keys, while Minecraft defines many more loot parameters.
 */
public final class LootContextParams {
    public static final ContextKey<Vec3> ORIGIN = new ContextKey<>("origin");
    public static final ContextKey<Entity> THIS_ENTITY = new ContextKey<>("this_entity");
    public static final ContextKey<Unit> ADDITIONAL_COST_COMPONENT_ALLOWED = new ContextKey<>("additional_cost_component_allowed");

    private LootContextParams() {
    }
}
