/*
 * Checks 005's /reroll commands, loaded ahead of 001's classes on the class path, running with
 * 001's Fabric entry and core through the Console. booth runs setup and then clicks the lectern,
 * so villager 1 offers Efficiency 5 and glows. The tests cover help, setup with a full inventory,
 * the creative and player checks, list paging, find within range, and clear.
 */
package com.welteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import org.junit.jupiter.api.Test;
import standin.Console;

/** 005's own /reroll commands, run with 001's entry and core on Fabric through the stand-in console. */
class LibrarianCommands005Test {
    /**
     * The line find gives when only villager 1 offers Efficiency.
     */
    static final String FOUND = "§aFound 1 librarian(s) offering Efficiency! Previous glow cleared; new ones glowing for 30s.";

    /** /reroll setup, then a click on its lectern: villager 1 offers Efficiency 5. */
    static Console booth() {
        Console c = Console.start("fabric");
        c.run("/reroll setup");
        c.run("use 0 64 -2");
        return c;
    }

    @Test
    void startRuns001sEntryWith005sCommandsFirstOnTheClassPath() {
        Console c = Console.start("fabric");
        // The loaded LibrarianCommands class comes from 005's build output, confirming that 005 is
        // earlier on the class path.
        assertTrue(LibrarianCommands.class.getProtectionDomain().getCodeSource().getLocation().getPath().contains("005_welteza"));
        assertFalse(c.run("/reroll").get(0).startsWith("Unknown command"));
    }

    @Test
    void helpListsTheSubcommands() {
        assertEquals(List.of("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."),
                Console.start("fabric").run("/reroll"));
    }

    @Test
    void setupBuildsTheBoothBindsALibrarianAndDropsWhatDoesNotFit() {
        Console c = Console.start("fabric");
        // Filling slots 1 to 35 leaves room for only the first stack.
        Arrays.fill(c.player().inventory, 1, 36, new class_1799(class_1802.get("stone"), 64));
        assertEquals(List.of("§aSetup complete! Spawned a librarian in a glass booth and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"), c.run("/reroll setup"));
        assertEquals(new class_2680(class_2246.field_16330, class_2350.SOUTH), c.level().method_8320(new class_2338(0, 64, -2)));
        assertEquals(class_2246.field_10033, c.level().method_8320(new class_2338(-2, 66, -5)).block());
        assertEquals("villager 1 at 0.5 64.0 -2.5: librarian level 1, xp 0, job 0 64 -2, not glowing", c.run("villagers").get(0));
        // The first emerald goes into slot 0, and the remaining five stacks are dropped in order.
        assertEquals(List.of("book", "emerald", "book", "emerald", "book"), c.player().dropped.stream().map(s -> s.item.path()).toList());
        assertEquals(List.of("§a[Librarian Filter] Updated trade to: Efficiency 5 (17 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
    }

    @Test
    void setupIsRefusedOutsideCreativeAndForANonPlayer() {
        Console c = Console.start("fabric");
        c.run("gamemode survival");
        // Here setup exists for a survival player and is refused with a message.
        assertEquals(List.of("§cThis command can only be used in Creative mode."), c.run("/reroll setup"));
        // A source without a player is also refused with a message.
        assertEquals(List.of("§cThis command must be executed by a player."), c.runAsServer("/reroll setup"));
    }

    @Test
    void listPagesWithClickablePreviousAndNextAndClampsThePage() {
        Console c = Console.start("fabric");
        List<String> page = c.run("/reroll list 2");
        assertEquals("§6   Librarian Books §e(Page 2/6)", page.get(1));
        assertEquals(" §e* Type: §f\"depth\" §7(or \"depth_strider\") §8-> §aDepth Strider 3 §6[11 Emeralds]", page.get(4));
        assertEquals("§6----------------------------------------\n §e[<< Prev]  {run /reroll list 1}§7Page 2 of 6 §e[Next >>] {run /reroll list 3}", page.get(11));
        // Page 9 is clamped to 6.
        assertEquals("§6   Librarian Books §e(Page 6/6)", c.run("/reroll list 9").get(1));
    }

    @Test
    void findMakesVillagersOfferingTheBookGlow() {
        Console c = booth();
        c.run("villager 3 64 3 librarian");
        assertEquals(List.of(FOUND), c.run("/reroll find eff"));
        assertEquals(600, c.villagers().get(0).effects.get(class_1294.field_5912).duration());
        // The second librarian lacks the book and gets no glow.
        assertFalse(c.villagers().get(1).effects.containsKey(class_1294.field_5912));
    }

    @Test
    void clearRemovesTheCallersGlowAndCountsOnlyVillagersStillFound() {
        Console c = booth();
        c.run("/reroll find efficiency");
        assertEquals(List.of("§aRemoved glowing effect from 1 previously highlighted villager(s)."), c.run("/reroll clear"));
        assertTrue(c.villagers().get(0).effects.isEmpty());
        c.run("/reroll find efficiency");
        // Removing the highlighted villager from the level before clear means it is no longer
        // found, so the count is 0.
        c.level().entities.remove(c.villagers().get(0));
        assertEquals(List.of("§aRemoved glowing effect from 0 previously highlighted villager(s)."), c.run("/reroll clear"));
    }
}
