// Stand-in for Minecraft's ClickEvent: only running a command.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
