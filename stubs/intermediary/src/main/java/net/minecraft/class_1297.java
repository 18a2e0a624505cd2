// Stand-in for Minecraft's Entity (intermediary class_1297): UUID, position, facing and bounding box.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    /** Counts across servers, so a UUID kept from an earlier server never names a new entity. */
    private static long created;

    public final class_1937 level;
    private final UUID uuid = new UUID(0, ++created);
    private final double width;
    private final double height;
    private double x;
    private double y;
    private double z;
    private float yRot;

    protected class_1297(class_1937 level, double width, double height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The horizontal direction the body's yaw points to (yaw 0 is south, 90 west, 180 north). */
    public class_2350 method_5735() {
        return class_2350.HORIZONTAL.get(Math.floorMod(Math.round(yRot / 90f) + 2, 4));
    }

    public void method_36456(float yRot) {
        this.yRot = yRot;
    }

    /** Head yaw: nothing here reads it. */
    public void method_5847(float yHeadRot) {
    }

    public double method_5649(double x, double y, double z) {
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z);
    }

    public boolean method_5805() {
        return true;
    }
}
