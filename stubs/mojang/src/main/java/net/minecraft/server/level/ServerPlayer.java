// Stand-in for Minecraft's ServerPlayer: a player on the server, who can run commands.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    /** The player's command source; its feedback comes to the player as messages. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, (ServerLevel) level(), this, this::sendSystemMessage);
    }
}
