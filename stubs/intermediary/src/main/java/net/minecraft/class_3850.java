// Stand-in for Minecraft's VillagerData (intermediary class_3850): profession holder and level.
package net.minecraft;

public record class_3850(class_6880<class_3852> comp_3521, int comp_3522) {
    public class_3850 method_16921(class_6880<class_3852> profession) {
        return new class_3850(profession, comp_3522);
    }

    /** The older form, naming the profession by its key. */
    public class_3850 method_16921(class_5321<class_3852> profession) {
        return method_16921(class_3852.REGISTRY.method_46747(profession));
    }
}
