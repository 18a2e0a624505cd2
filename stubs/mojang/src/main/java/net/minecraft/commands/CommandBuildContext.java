// Stand-in for Minecraft's CommandBuildContext: the registries commands are built against.
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public class CommandBuildContext {
    private final RegistryAccess registryAccess;

    public CommandBuildContext(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }
}
