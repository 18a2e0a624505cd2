// Stand-in for Minecraft's LootContext: loot parameters plus the random source a roll draws on.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    private LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSource(RandomSource random) {
            this.random = random;
            return this;
        }

        /** Without a random source, the roll draws on a new one seeded 0. */
        public LootContext create(Optional<Identifier> randomSequence) {
            return new LootContext(params, random != null ? random : RandomSource.create(0));
        }
    }
}
