// Stand-in for Minecraft's Block (intermediary class_2248): a named block, with or without a facing.
package net.minecraft;

public record class_2248(String name, boolean hasFacing, boolean sign) {
    /** Blocks with a facing face north by default. */
    public class_2680 method_9564() {
        return new class_2680(this, hasFacing ? class_2350.NORTH : null);
    }
}
