/*
 * Tests the mod on both the "fabric" and "neoforge" Console starts: how each start registers
 * /reroll and hooks block clicks, and then the rules these classes hold. Those rules cover a
 * 10-second glow on a changed villager, an unemployed villager turned librarian, a fallback
 * villager when none claims the lectern, sign level parsing and setup with an optional sign text.
 * They also cover setup hidden by permission, seven-entry list pages and find's 96-block glow.
 * booth builds the lectern and sign and, only when a profession is given, a bound villager; glow
 * reads each villager's remaining glow ticks in spawn order.
 */
package com.welteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import org.junit.jupiter.api.Test;
import standin.Console;

/** 002 on Fabric and NeoForge, run through the stand-in console: each start and job, then 002's own rules. */
class LibrarianFabricNeoForgeTest {
    static final String FAIL = "§c[Librarian Filter] ";
    /**
     * Green prefix of a successful click; tests append the enchantment, level and price.
     */
    static final String OK = "§a[Librarian Filter] Updated trade to: ";
    static final String NO_VILLAGER = FAIL + "No villager found with this lectern as their job station.";

    /** A lectern at 0 64 -2 facing south, a wall sign south of it reading text, villager 1 at 0 64 -4 bound to it. */
    static Console booth(String loader, String text, String profession) {
        Console c = Console.start(loader);
        c.run("setblock 0 64 -2 lectern south");
        c.run("setblock 0 64 -1 oak_wall_sign south");
        c.run("sign 0 64 -1 " + text);
        // A null profession leaves the lectern unclaimed so tests can place villagers themselves.
        if (profession != null) {
            c.run("villager 0 64 -4 " + profession + " 1 0 64 -2");
        }
        return c;
    }

    static List<Integer> glow(Console c) {
        // 0 stands for no glow effect.
        return c.villagers().stream().map(v -> v.getEffect(MobEffects.GLOWING)).map(e -> e == null ? 0 : e.getDuration()).toList();
    }

    @Test
    void fabricStartCreatesTheEntryWhichRegistersRerollAndHandsClicksToTheCore() {
        Console c = booth("fabric", "eff", null);
        assertFalse(c.run("/reroll").get(0).startsWith("Unknown command"));
        List<String> hands = new ArrayList<>();
        // Registered after the mod's own callback, so it only sees clicks the mod passed on.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            hands.add(hand.name());
            return InteractionResult.PASS;
        });
        // The click on the lectern is consumed by the mod even though it fails, so the later
        // listener is never called.
        assertEquals(List.of(NO_VILLAGER), c.run("use 0 64 -2"));
        assertEquals(List.of(), hands);
        // Clicking a block that is not a lectern passes for both hands, so the listener sees
        // MAIN_HAND and then OFF_HAND.
        assertEquals(List.of(), c.run("use 3 63 3"));
        assertEquals(List.of("MAIN_HAND", "OFF_HAND"), hands);
    }

    @Test
    void neoForgeStartCreatesTheModWhichLogsRegistersRerollAndCancelsConsumedClicks() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Start-up messages go to System.err, which is captured here and restored in finally even
        // if start throws.
        System.setErr(new PrintStream(log, true));
        Console c;
        try {
            c = booth("neoforge", "eff", null);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Initializing Librarian Filter NeoForge mod!"), log.toString());
        assertTrue(log.toString().contains("Registered /reroll commands for Librarian Filter"), log.toString());
        assertFalse(c.run("/reroll").get(0).startsWith("Unknown command"));
        List<String> events = new ArrayList<>();
        // LOWEST priority with receiveCanceled true lets this listener see events after the mod
        // has handled them, canceled ones included.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RightClickBlock.class,
                e -> events.add(e.getHand() + " " + e.isCanceled() + " " + e.getCancellationResult()));
        assertEquals(List.of(NO_VILLAGER), c.run("use 0 64 -2"));
        // A consumed click is canceled with SUCCESS in the main hand, so no off-hand event
        // follows.
        assertEquals(List.of("MAIN_HAND true SUCCESS"), events);
        events.clear();
        assertEquals(List.of(), c.run("use 3 63 3"));
        // A click that is not on a lectern is left uncanceled with PASS for both hands.
        assertEquals(List.of("MAIN_HAND false PASS", "OFF_HAND false PASS"), events);
    }

    @Test
    void clickSetsTheBookNamedOnTheSignGlowsTenSecondsAndRefusesOnceAnyOfferWasUsed() {
        Console c = booth("fabric", "zzz", "librarian");
        assertEquals(List.of(FAIL + "No matching enchantment found for: zzz"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 ***");
        assertEquals(List.of(FAIL + "No matching enchantment found for: ***"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 Sharpness 3");
        assertEquals(List.of(OK + "Sharpness 3 (11 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        List<String> villager = c.run("villagers");
        // A successful click makes the villager glow for 200 ticks, 10 seconds; the book replaces
        // offer 2.
        assertEquals(List.of("Villager 1 at 0.5 64 -3.5: librarian, level 1, XP 0, job site 0 64 -2, glowing 200 ticks",
                "  offer 2: 11 Emerald + 1 Book -> 1 Enchanted Book [Sharpness 3] (uses 0/12)"), List.of(villager.get(0), villager.get(2)));
        for (int i = 0; i < 5; i++) {
            // Five uses of offer 1 raise the villager to level 2, which adds two fresh offers.
            c.run("trade 1 1");
        }
        List<String> levelTwo = c.run("villagers");
        assertEquals(List.of(2, 4), List.of(c.villagers().get(0).getVillagerData().level(), levelTwo.size() - 1));
        assertTrue(levelTwo.get(3).endsWith("(uses 0/12)") && levelTwo.get(4).endsWith("(uses 0/12)"), levelTwo.toString());
        // The click is still refused although the newest offers are unused, because offer 1 was
        // used.
        assertEquals(List.of(FAIL + "Villager has already been traded with at their current level."), c.run("use 0 64 -2"));
    }

    @Test
    void anUnemployedVillagerBecomesALibrarianAndOtherProfessionsAreRefused() {
        Console c = booth("neoforge", "zzz", "none");
        // The unemployed villager becomes a librarian before the sign is read, so it changes even
        // though the text matches nothing.
        assertEquals(List.of(FAIL + "No matching enchantment found for: zzz"), c.run("use 0 64 -2"));
        assertEquals("Villager 1 at 0.5 64 -3.5: librarian, level 1, XP 0, job site 0 64 -2, not glowing", c.run("villagers").get(0));
        Console f = booth("neoforge", "Mending", "farmer");
        List<String> farmer = f.run("villagers");
        assertEquals(List.of(FAIL + "Workstation must belong to a Librarian."), f.run("use 0 64 -2"));
        // The refusal leaves the farmer exactly as before.
        assertEquals(farmer, f.run("villagers"));
        assertEquals("Villager 1 at 0.5 64 -3.5: farmer, level 1, XP 0, job site 0 64 -2, not glowing", farmer.get(0));
    }

    @Test
    void withNoVillagerClaimingTheLecternALoneOneIsTakenElseTheNearestWithinFourBlocks() {
        Console c = booth("fabric", "Mending", null);
        String ok = OK + "Mending 1 (10 Emeralds - Lowest Price)";
        c.run("villager 10 64 -2 librarian");
        // No villager claims the lectern and only one exists, so it is taken even at 10 blocks.
        assertEquals(List.of(ok), c.run("use 0 64 -2"));
        c.run("villager 12 64 -2 librarian");
        // With two unclaimed villagers and neither within 4 blocks, none is chosen.
        assertEquals(List.of(NO_VILLAGER), c.run("use 0 64 -2"));
        c.run("villager 3 64 -2 librarian");
        // The villager at 3 blocks is the nearest within 4, so it is chosen.
        assertEquals(List.of(ok), c.run("use 0 64 -2"));
        c.run("villager 14 64 -2 librarian 1 0 64 -2");
        // A villager bound to the lectern wins even at 14 blocks.
        assertEquals(List.of(ok), c.run("use 0 64 -2"));
        // In spawn order (x 10, 12, 3, 14) the glow shows that every villager except the one at x
        // 12 was chosen once.
        assertEquals(List.of(200, 0, 200, 200), glow(c));
    }

    @Test
    void signLevelIsReadAfterASeparatorAndAMissingOrOutOfRangeLevelGivesTheMax() {
        Console c = Console.start("fabric");
        // The level follows a separator such as ":" or "-"; 0, 9, a value too large for an int, or
        // no digits after the separator all give the maximum level.
        Map.of("fire_aspect:1", "fire_aspect 1", "Lure-2", "lure 2", "Power 0", "power 5", "Power 9", "power 5",
                "Power 99999999999", "power 5", "Unbreaking:", "unbreaking 3", "zzz|Mending|Lure 2", "mending 1").forEach((lines, found) -> {
                    LibrarianCore.MatchResult m = LibrarianCore.findMatchingEnchantment(c.level(), List.of(lines.split("\\|")));
                    assertEquals(found, m.holder().key().identifier().getPath() + " " + m.level(), lines);
                });
        // With no separator the digit stays part of the word, so "sharpness5" matches nothing.
        assertNull(LibrarianCore.findMatchingEnchantment(c.level(), List.of("sharpness5")));
    }

    @Test
    void helpIsTranslatedThroughTheLangFile() {
        // The reply comes from a lang key, rendered here as English text.
        assertEquals(List.of("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."),
                Console.start("neoforge").run("/reroll"));
    }

    @Test
    void setupBuildsAThreeWideBoothWithTheQueryOrEffOnTheSignAndGivesEmeraldsAndBooks() {
        Console c = Console.start("fabric");
        assertEquals(List.of("§aSetup complete! Spawned a librarian in a glass booth with a sign reading \"Mending\" and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"),
                c.run("/reroll setup Mending"));
        // The lectern must face south, toward the sign.
        assertEquals(Direction.SOUTH, c.level().getBlockState(new BlockPos(0, 64, -2)).getValue(LecternBlock.FACING));
        // Glass at x -1 and x 1 shows that the booth is three blocks wide.
        for (BlockPos glass : List.of(new BlockPos(1, 65, -2), new BlockPos(-1, 64, -3), new BlockPos(0, 65, -4), new BlockPos(-1, 66, -4))) {
            assertTrue(c.level().getBlockState(glass).is(Blocks.GLASS), glass.toString());
        }
        assertEquals("Villager 1 at 0.5 64 -2.5: librarian, level 1, XP 0, job site 0 64 -2, not glowing", c.run("villagers").get(0));
        assertEquals(List.of("64 minecraft:emerald", "64 minecraft:book", "64 minecraft:emerald", "64 minecraft:book", "64 minecraft:emerald", "64 minecraft:book"),
                c.player().getInventory().subList(0, 7).stream().filter(s -> !s.isEmpty()).map(s -> s.getCount() + " " + s.getItem()).toList());
        assertEquals(List.of(OK + "Mending 1 (10 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        // Without an argument the sign text is "eff".
        assertTrue(c.run("/reroll setup").get(0).contains("a sign reading \"eff\""));
        SignBlockEntity sign = (SignBlockEntity) c.level().getBlockEntity(new BlockPos(0, 64, -1));
        assertEquals("eff", sign.getText(SignTextSlot.FRONT).getMessage(0, false).getString());
    }

    @Test
    void setupIsHiddenFromSurvivalPlayersAndTheServerSource() {
        Console c = Console.start("neoforge");
        // Setup is hidden by a requirement rather than refused, so the server source gets the
        // dispatcher's unknown-command error.
        assertEquals(List.of("Unknown command: reroll setup<--[HERE]"), c.runAsServer("/reroll setup"));
        c.run("gamemode survival");
        assertEquals(List.of("Unknown command: reroll setup<--[HERE]"), c.run("/reroll setup Mending"));
        // Neither attempt spawned a villager.
        assertEquals(List.of("No villagers"), c.run("villagers"));
    }

    @Test
    void listShowsSevenEnchantmentsAPageByPathWithKeywordNameMaxLevelPriceAndButtons() {
        Console c = Console.start("fabric");
        List<String> page = c.run("/reroll list");
        // One header line, seven entries, one footer.
        assertEquals(9, page.size());
        assertEquals("§6=== Librarian Filter: Available Enchantments (Page 1/6) ===", page.get(0));
        assertEquals(" §e* Type: §f\"aqua\" §7(or \"aqua_affinity\") §8-> §aAqua Affinity 1 §6[5 Emeralds]", page.get(1));
        // Sorted by path, density is the seventh entry of page 1; its maximum level 5 is priced at
        // 17.
        assertEquals(" §e* Type: §f\"dens\" §7(or \"density\") §8-> §aDensity 5 §6[17 Emeralds]", page.get(7));
        assertEquals("§6----------------------------------------\n §7Page 1 of 6 §e[Next >>] {run /reroll list 2}", page.get(8));
        assertEquals(" §e[<< Prev]  {run /reroll list 2}§7Page 3 of 6 §e[Next >>] {run /reroll list 4}", c.run("/reroll list 3").get(8).split("\n")[1]);
        List<String> last = c.run("/reroll list 99");
        // Page 99 is clamped to 6, whose footer has only a Prev button.
        assertEquals(List.of("§6=== Librarian Filter: Available Enchantments (Page 6/6) ===", " §e[<< Prev]  {run /reroll list 5}§7Page 6 of 6 "),
                List.of(last.get(0), last.get(last.size() - 1).split("\n")[1]));
    }

    @Test
    void findMakesVillagersWithin96BlocksOfferingTheBookGlowThirtySeconds() {
        Console c = booth("neoforge", "efficiency", "librarian");
        c.run("use 0 64 -2");
        c.run("villager 90 64 0 librarian");
        // The farmer sits close by but cannot offer a book; the librarian at x 200 is beyond the
        // 96-block reach.
        c.run("villager 3 64 3 farmer");
        c.run("villager 200 64 0 librarian");
        var efficiency = c.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get("efficiency").orElseThrow();
        LibrarianCore.applyEnchantedBookTrade(c.villagers().get(1), efficiency, 5);
        LibrarianCore.applyEnchantedBookTrade(c.villagers().get(3), efficiency, 5);
        assertEquals(List.of("§aFound 2 librarian(s) offering Efficiency! Previous glow cleared; new ones glowing for 30s."), c.run("/reroll find eff"));
        // The booth librarian and the one at x 90 glow for 600 ticks, 30 seconds.
        assertEquals(List.of(600, 600, 0, 0), glow(c));
    }

    @Test
    void clearRemovesTheCallersGlow() {
        Console c = booth("fabric", "efficiency", "librarian");
        c.run("use 0 64 -2");
        c.run("/reroll find efficiency");
        assertEquals(List.of("§aRemoved glowing effect from 1 previously highlighted villager(s)."), c.run("/reroll clear"));
        assertEquals(List.of(0), glow(c));
        // The first clear emptied this player's set, so a second clear counts nothing.
        assertEquals(List.of("§aRemoved glowing effect from 0 previously highlighted villager(s)."), c.run("/reroll clear"));
    }
}
