// Stand-in for Minecraft's MobEffects (intermediary class_1294): only glowing, which the mod uses.
package net.minecraft;

public final class class_1294 {
    public static final class_1294 field_5912 = new class_1294("glowing");

    public final String name;

    private class_1294(String name) {
        this.name = name;
    }
}
