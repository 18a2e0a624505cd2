// Stand-in for Minecraft's Style (intermediary class_2583): only a click event.
package net.minecraft;

public record class_2583(class_2558 clickEvent) {
    public static final class_2583 EMPTY = new class_2583(null);

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(event);
    }

    public class_2583 method_10958(class_2558.class_10609 event) {
        return new class_2583(new class_2558(class_2558.class_2559.field_11750, event.command()));
    }
}
