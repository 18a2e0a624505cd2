// Stand-in for Minecraft's ServerLevel (intermediary class_3218): entity lookup by UUID; particles and
// sounds are dropped.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/**
 * Particles and sounds do nothing here, while Minecraft's ServerLevel sends them to nearby
 * players.
 */
public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server, class_5321<class_1937> dimension) {
        super(server, dimension);
    }

    public class_1297 method_73284(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public class_1297 method_14190(UUID uuid) {
        return method_73284(uuid);
    }

    public void method_65096(String particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public void method_43128(class_1657 except, double x, double y, double z, String sound, String source, float volume, float pitch) {
    }
}
