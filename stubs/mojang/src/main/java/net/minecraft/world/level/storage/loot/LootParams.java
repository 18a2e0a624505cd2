// Stand-in for Minecraft's LootParams: the level and parameters a loot roll sees.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;

public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        /** Fails when a parameter the set requires is missing. */
        public LootParams create(Set<ContextKey<?>> required) {
            // This stub keeps extra parameters without a check, while Minecraft also rejects
            // parameters that the set does not allow.
            for (ContextKey<?> key : required) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required loot parameter: " + key.name());
                }
            }
            return new LootParams(level, Map.copyOf(params));
        }
    }
}
