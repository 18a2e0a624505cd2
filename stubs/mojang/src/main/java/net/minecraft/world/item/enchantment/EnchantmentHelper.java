// Stand-in for Minecraft's EnchantmentHelper: only making an enchanted book.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** An enchanted book storing the one enchantment. */
    public static ItemStack createBook(EnchantmentInstance instance) {
        Object2IntMap<Holder<Enchantment>> stored = new Object2IntLinkedOpenHashMap<>();
        stored.put(instance.enchantment(), instance.level());
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(stored));
        return book;
    }
}
