// Stand-in for Minecraft's SoundEvents: sounds are named by id only.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Identifier VILLAGER_YES = Identifier.withDefaultNamespace("entity.villager.yes");
    public static final Identifier VILLAGER_NO = Identifier.withDefaultNamespace("entity.villager.no");

    private SoundEvents() {
    }
}
