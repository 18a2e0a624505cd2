// Stand-in for Minecraft's ResourceKey (intermediary class_5321): a registry's name and an entry's id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 location) {
    public static <T> class_5321<T> of(String registry, String path) {
        return new class_5321<>(new class_2960("minecraft", registry), new class_2960("minecraft", path));
    }

    public class_2960 method_29177() {
        return location;
    }
}
