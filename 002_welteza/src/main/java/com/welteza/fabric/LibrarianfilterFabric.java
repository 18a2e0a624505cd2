/*
 * Wires the mod into Fabric at startup, sending block right-clicks to LibrarianCore and handing
 * the command dispatcher to LibrarianCommands.
 */
package com.welteza.fabric;

import com.welteza.LibrarianCommands;
import com.welteza.LibrarianCore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class LibrarianfilterFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // The returned result decides whether later listeners and vanilla block use still run;
            // PASS lets them continue.
            return LibrarianCore.handleRightClick(player, world, hitResult.getBlockPos(), hand);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LibrarianCommands.register(dispatcher);
        });
    }
}
