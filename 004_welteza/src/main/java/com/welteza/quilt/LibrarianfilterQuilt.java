/*
 * Hooks the mod into the loader at startup, sending block right-clicks to
 * LibrarianCore.handleRightClick and command registration to LibrarianCommands.register.
 */
package com.welteza.quilt;

import com.welteza.LibrarianCommands;
import com.welteza.LibrarianCore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class LibrarianfilterQuilt implements ModInitializer {
    @Override
    public void onInitialize() {
        System.out.println("[Librarian-Filter] Initializing Librarian-Filter on Quilt Loader...");
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // The callback returns whatever handleRightClick returns, so that method decides
            // whether the block use is consumed or passed on.
            return LibrarianCore.handleRightClick(player, world, hit.method_17777(), hand);
        });
        
        // This listener runs when command registration fires, not during onInitialize, and it
        // ignores registryAccess and environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            System.out.println("[Librarian-Filter] Registering commands for Quilt...");
            LibrarianCommands.register(dispatcher);
        });
        
    }
}
