/*
 * Fabric entry point that runs the shared setup first, then routes every block right-click and
 * command registration into the shared logic.
 */
package com.welteza.fabric;

import com.welteza.CommonClass;
import com.welteza.Constants;
import com.welteza.LibrarianCommands;
import com.welteza.LibrarianCore_forge;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class LibrarianfilterFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        Constants.LOG.info("Initializing {} Fabric mod!", Constants.MOD_NAME);

        // Cross-platform initialization
        CommonClass.init();

        // The clicked position is taken from the hit result, and the returned result goes straight
        // back to Fabric, which decides from it whether normal block use continues.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            return LibrarianCore_forge.handleRightClick(player, world, hitResult.getBlockPos(), hand);
        });

        // Only the dispatcher is passed on; the build context and environment are ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> {
            LibrarianCommands.register(dispatcher);
            Constants.LOG.info("Registered /reroll commands for {}", Constants.MOD_NAME);
        });
    }
}
