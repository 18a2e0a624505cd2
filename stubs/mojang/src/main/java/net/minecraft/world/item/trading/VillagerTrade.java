// Stand-in for Minecraft's VillagerTrade: rolls a new offer in a loot context; random trades draw
// on the context's random source.
package net.minecraft.world.item.trading;

import java.util.function.Function;
import net.minecraft.world.level.storage.loot.LootContext;

public class VillagerTrade {
    private final Function<LootContext, MerchantOffer> roll;

    public VillagerTrade(Function<LootContext, MerchantOffer> roll) {
        this.roll = roll;
    }

    public MerchantOffer getOffer(LootContext context) {
        return roll.apply(context);
    }
}
