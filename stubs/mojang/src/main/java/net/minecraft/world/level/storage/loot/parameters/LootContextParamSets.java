// Stand-in for Minecraft's LootContextParamSets: a set is the parameters it requires.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;
import net.minecraft.util.context.ContextKey;

public final class LootContextParamSets {
    public static final Set<ContextKey<?>> VILLAGER_TRADE = Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY);

    private LootContextParamSets() {
    }
}
