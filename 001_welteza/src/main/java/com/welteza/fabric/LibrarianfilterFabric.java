/*
 * Connects the shared Librarian Filter logic to Fabric at mod startup. It runs common setup, then
 * registers two callbacks. One passes each block right-click to LibrarianCore.handleRightClick,
 * whose return value becomes the callback's result. The other registers the shared commands on
 * each dispatcher Fabric supplies.
 */
package com.welteza.fabric;

import com.welteza.CommonClass;
import com.welteza.Constants;
import com.welteza.LibrarianCommands;
import com.welteza.LibrarianCore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class LibrarianfilterFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        Constants.LOG.info("Initializing {} Fabric mod!", Constants.MOD_NAME);
        // Shared setup runs first, before either callback is registered.
        CommonClass.init();

        // Fabric: forward block right-clicks to the shared handler.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
                LibrarianCore.handleRightClick(player, world, hitResult.method_17777(), hand)
        );

        // Fabric: delegate directly to the shared command registrar.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> {
                    // Runs every time Fabric fires command registration, against whichever
                    // dispatcher it passes in.
                    LibrarianCommands.register(dispatcher);
                    Constants.LOG.info("Registered /reroll commands for {}", Constants.MOD_NAME);
                }
        );
    }
}
