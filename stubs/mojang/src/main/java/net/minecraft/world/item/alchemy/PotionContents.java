// Stand-in for Minecraft's PotionContents: the potion of a potion-like item.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public List<MobEffectInstance> getAllEffects() {
        return potion.map(p -> p.value().getEffects()).orElse(List.of());
    }
}
