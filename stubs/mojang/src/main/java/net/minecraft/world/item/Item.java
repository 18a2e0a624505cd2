// Stand-in for Minecraft's Item: an entry of the item registry.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class Item {
    /**
     * Null until Items registers the item; the game's Item creates its holder in the constructor.
     */
    Holder.Reference<Item> holder;

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    /** "item.minecraft.bread" */
    public String getDescriptionId() {
        Identifier id = holder.key().identifier();
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return holder.key().identifier().toString();
    }
}
