// Stand-in for Minecraft's Player (intermediary class_1657): game mode, a 36-slot inventory, dropped
// stacks and the messages it received.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    public final class_1799[] inventory = new class_1799[36];
    public final List<class_1799> dropped = new ArrayList<>();
    public final List<class_2561> messages = new ArrayList<>();
    public boolean creative = true;

    protected class_1657(class_1937 level) {
        super(level, 0.6, 1.8);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        level.method_8503().out.accept(message);
    }

    /** Tops up stacks of the same item, then fills empty slots; false if some is left over. */
    public boolean method_7270(class_1799 stack) {
        for (int i = 0; i < inventory.length && stack.count > 0; i++) {
            class_1799 slot = inventory[i];
            if (slot == null) {
                inventory[i] = new class_1799(stack.item, stack.count);
                stack.count = 0;
            } else if (slot.item.equals(stack.item) && slot.count < 64) {
                int moved = Math.min(64 - slot.count, stack.count);
                slot.count += moved;
                stack.count -= moved;
            }
        }
        return stack.count == 0;
    }

    public void method_7328(class_1799 stack, boolean thrower) {
        dropped.add(stack);
    }

    public boolean method_68878() {
        return creative;
    }

    public boolean method_7337() {
        return creative;
    }
}
