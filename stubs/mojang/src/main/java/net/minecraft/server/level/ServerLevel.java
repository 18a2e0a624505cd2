// Stand-in for Minecraft's ServerLevel: the server's level, with particles and entity lookup by UUID.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess());
    }

    public int sendParticles(Identifier type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        getEffects().add("particle " + type + " x" + count + " at " + x + " " + y + " " + z);
        return count;
    }

    /** The server has only this level, so every dimension is this one. */
    public Entity getEntityInAnyDimension(UUID uuid) {
        return getEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }
}
