// Stand-in for Minecraft's Entity: UUID, position, facing, bounding box and a random source.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** Counts entities across all servers of the JVM, so no two get the same UUID. */
    private static final AtomicLong CREATED = new AtomicLong();

    private final EntityType<?> type;
    private final Level level;
    /**
     * Derived from a JVM-wide counter, so UUIDs come out in the same order on each run, where
     * Minecraft draws them from the entity's random source.
     */
    private final UUID uuid = UUID.nameUUIDFromBytes(("entity " + CREATED.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
    private final RandomSource random;
    private double x;
    private double y;
    private double z;
    private float yRot;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeded from the level so runs repeat; Minecraft's entities use an unseeded random
        // source.
        this.random = RandomSource.create(level.nextEntitySeed());
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the entity looks along. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    /** Nothing in the stand-in can die or despawn. */
    public boolean isAlive() {
        return true;
    }
}
