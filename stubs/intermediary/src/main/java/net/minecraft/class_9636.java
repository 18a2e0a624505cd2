// Stand-in for Minecraft's EnchantmentTags (intermediary class_9636): the double-trade-price tag.
package net.minecraft;

public final class class_9636 {
    public static final class_6862<class_1887> field_51546 = new class_6862<>(new class_2960("minecraft", "double_trade_price"));
}
