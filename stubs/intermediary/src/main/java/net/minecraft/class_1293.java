// Stand-in for Minecraft's MobEffectInstance (intermediary class_1293): an effect with a duration in ticks.
package net.minecraft;

public record class_1293(class_1294 effect, int duration, int amplifier, boolean ambient, boolean visible) {
}
