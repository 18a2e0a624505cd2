// Stand-in for Minecraft's EnchantmentTags: only the tag the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> DOUBLE_TRADE_PRICE =
            TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("double_trade_price"));

    private EnchantmentTags() {
    }
}
