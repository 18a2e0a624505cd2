// Stand-in for Minecraft's MinecraftServer: registries, commands, one overworld, and its own log.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final List<Component> messages = new ArrayList<>();

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The server's own command source (not a player); its feedback goes to the server's log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, null, messages::add);
    }

    /** Everything sent to the server's own source, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }
}
