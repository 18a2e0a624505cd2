// Stand-in for Minecraft's ItemCost: what a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Has no component requirement, unlike the game's ItemCost.
 */
public record ItemCost(Holder<Item> item, int count) {
    public ItemCost(Item item, int count) {
        this(item.builtInRegistryHolder(), count);
    }

    public ItemCost(Item item) {
        this(item, 1);
    }

    public ItemStack itemStack() {
        return new ItemStack(item.value(), count);
    }
}
