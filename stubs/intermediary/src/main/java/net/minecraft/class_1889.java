// Stand-in for Minecraft's EnchantmentInstance (intermediary class_1889): an enchantment and a level.
package net.minecraft;

public record class_1889(class_6880<class_1887> enchantment, int level) {
}
