// Stand-in for Minecraft's BlockEntity (intermediary class_2586): the block entity at a position.
package net.minecraft;

public abstract class class_2586 {
    protected final class_1937 level;
    protected final class_2338 pos;

    protected class_2586(class_1937 level, class_2338 pos) {
        this.level = level;
        this.pos = pos;
    }

    public class_2680 method_11010() {
        return level.method_8320(pos);
    }

    /** Marks the entity for saving: nothing is saved here. */
    public void method_5431() {
    }
}
