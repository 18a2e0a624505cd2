// Stand-in for Minecraft's ParticleTypes: particles are named by id only.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final Identifier HAPPY_VILLAGER = Identifier.withDefaultNamespace("happy_villager");
    public static final Identifier ANGRY_VILLAGER = Identifier.withDefaultNamespace("angry_villager");

    private ParticleTypes() {
    }
}
