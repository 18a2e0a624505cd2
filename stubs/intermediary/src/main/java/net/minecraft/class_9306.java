// Stand-in for Minecraft's ItemCost (intermediary class_9306): an item and a count.
package net.minecraft;

public record class_9306(class_1792 item, int count) {
    public class_9306(class_1792 item) {
        this(item, 1);
    }
}
