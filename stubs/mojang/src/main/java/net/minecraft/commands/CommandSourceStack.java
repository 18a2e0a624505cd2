// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Consumer<Component> output;

    /** player is null for the server's own source. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.output = output;
    }

    /**
     * broadcastToOps is ignored; the game also tells other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }

    /**
     * Unstyled here; the game makes failures red.
     */
    public void sendFailure(Component message) {
        output.accept(message);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
