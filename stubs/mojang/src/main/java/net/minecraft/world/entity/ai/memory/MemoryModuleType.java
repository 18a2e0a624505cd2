// Stand-in for Minecraft's MemoryModuleType: only the job site.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>();

    private MemoryModuleType() {
    }
}
