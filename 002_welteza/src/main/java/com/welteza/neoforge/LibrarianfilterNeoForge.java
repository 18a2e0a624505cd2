/*
 * Entry point that connects NeoForge game events to the mod's shared logic. The constructor runs
 * common setup and then subscribes two listeners. A main-hand block right-click goes to
 * LibrarianCore, whose result decides whether the event is cancelled; the command event hands its
 * dispatcher to LibrarianCommands.
 */
package com.welteza.neoforge;

import com.welteza.CommonClass;
import com.welteza.Constants;
import com.welteza.LibrarianCommands;
import com.welteza.LibrarianCore;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@Mod(Constants.MOD_ID)
public class LibrarianfilterNeoForge {
    public LibrarianfilterNeoForge(IEventBus modEventBus) {
        Constants.LOG.info("Initializing {} NeoForge mod!", Constants.MOD_NAME);
        CommonClass.init();

        // These go on the NeoForge game bus, where block interaction and command events are
        // posted, not on the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(this::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-clicks fire once per hand, so ignoring the off-hand keeps the core from acting
        // twice on one click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        InteractionResult result = LibrarianCore.handleRightClick(
            event.getEntity(), event.getLevel(), event.getPos(), event.getHand()
        );
        event.setCancellationResult(result);
        // Only a consuming result cancels the event, so vanilla interaction still runs when the
        // core passes.
        if (result.consumesAction()) {
            event.setCanceled(true);
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        LibrarianCommands.register(event.getDispatcher());
        Constants.LOG.info("Registered /reroll commands for {}", Constants.MOD_NAME);
    }
}
