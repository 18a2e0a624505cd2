// Stand-in for Minecraft's BlockState (intermediary class_2680): a block and its facing, if it has one.
package net.minecraft;

public record class_2680(class_2248 block, class_2350 facing) {
    public boolean method_27852(class_2248 block) {
        return this.block.equals(block);
    }

    public boolean method_28498(class_2769<?> property) {
        return facing != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        if (facing == null) {
            throw new IllegalArgumentException(block.name() + " has no " + property.name());
        }
        return (T) facing;
    }

    public <T> class_2680 method_11657(class_2769<T> property, T value) {
        method_11654(property);
        return new class_2680(block, (class_2350) value);
    }
}
