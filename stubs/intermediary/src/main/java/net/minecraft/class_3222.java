// Stand-in for Minecraft's ServerPlayer (intermediary class_3222): a player on the server.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3222(class_3218 level) {
        super(level);
    }
}
