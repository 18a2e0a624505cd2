// Stand-in for Minecraft's EnchantmentHelper (intermediary class_1890): making an enchanted book.
package net.minecraft;

import java.util.Map;

public final class class_1890 {
    public static class_1799 method_61711(class_1889 instance) {
        class_1799 book = new class_1799(class_1802.field_8598, 1);
        book.set(class_9334.field_49643, new class_9304(Map.of(instance.enchantment(), instance.level())));
        return book;
    }
}
