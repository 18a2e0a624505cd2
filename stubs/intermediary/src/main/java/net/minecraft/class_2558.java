// Stand-in for Minecraft's ClickEvent (intermediary class_2558): an action and its value. Both API
// generations stand here: the (action, value) constructor and the RunCommand record class_10609.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    /** ClickEvent.Action: field_11750 is RUN_COMMAND. */
    public enum class_2559 { field_11750 }

    /** ClickEvent.RunCommand. */
    public record class_10609(String command) {
    }
}
