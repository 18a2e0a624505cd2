// Stand-in for Minecraft's CommandSourceStack (intermediary class_2168): who runs a command, where;
// its messages go to the player, or to the server's console when there is none.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 level;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3218 level, class_3222 player) {
        this.server = server;
        this.level = level;
        this.player = player;
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        method_9213(message.get());
    }

    public void method_9213(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            server.out.accept(message);
        }
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_43737() {
        return player != null;
    }

    public class_3218 method_9225() {
        return level;
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
