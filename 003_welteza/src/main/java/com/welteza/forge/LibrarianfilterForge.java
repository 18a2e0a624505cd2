/*
 * Forge counterpart of the NeoForge entry point, wired to the _forge variants of the core and
 * command classes. The constructor runs common setup and then subscribes listeners through each
 * event class's own static BUS field. A main-hand block right-click is delegated to
 * LibrarianCore_forge, and the listener's boolean return carries the cancel decision.
 */
package com.welteza.forge;

import com.welteza.CommonClass;
import com.welteza.Constants;
import com.welteza.LibrarianCommands_forge;
import com.welteza.LibrarianCore_forge;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(Constants.MOD_ID)
public class LibrarianfilterForge {
    public LibrarianfilterForge(FMLJavaModLoadingContext context) {
        Constants.LOG.info("Initializing {} Forge mod!", Constants.MOD_NAME);
        CommonClass.init();

        // Each event class exposes its own bus, so listeners subscribe there directly rather than
        // through the loading context.
        RegisterCommandsEvent.BUS.addListener(this::registerCommands);
        PlayerInteractEvent.RightClickBlock.BUS.addListener(this::onRightClickBlock);
    }

    // Returning true cancels the event.
    private boolean onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Returning false leaves the off-hand event uncancelled, so each click reaches the core at
        // most once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return false;
        InteractionResult result = LibrarianCore_forge.handleRightClick(
            event.getEntity(), event.getLevel(), event.getPos(), event.getHand()
        );
        // Once the event is cancelled, this recorded result is what the interaction reports in
        // place of vanilla handling.
        event.setCancellationResult(result);
        return result.consumesAction();
    }

    private void registerCommands(RegisterCommandsEvent event) {
        LibrarianCommands_forge.register(event.getDispatcher());
        Constants.LOG.info("Registered /reroll commands for {}", Constants.MOD_NAME);
    }
}
