/*
 * Runs 004's Quilt build through a Console. The first tests cover each /reroll job and the lectern
 * click. The rest call LibrarianCore directly for pricing, name matching, sign search, villager
 * lookup, the traded check, and where a book offer lands, and also check list paging, per-player
 * glow and creative-only setup. booth places a south-facing lectern with a sign and villager 1
 * bound to it. ench fetches an enchantment by registry path, and replaced reports which offer
 * index a Mending book took.
 */
package com.welteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1294;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1914;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import org.junit.jupiter.api.Test;
import standin.Console;

/** 004 on Quilt, run through the stand-in console: each job, then the rules they rest on. */
class LibrarianQuiltTest {
    /**
     * Prefixes for refusals and successful updates; the expected lines are these prefixes plus the
     * message body.
     */
    static final String FAIL = "§c[Librarian Filter] ";
    static final String OK = "§a[Librarian Filter] Updated trade to: ";

    /** A lectern at 0 64 -2 facing south, a wall sign south of it reading text, villager 1 bound to it. */
    static Console booth(String text, String profession) {
        Console c = Console.start("quilt");
        c.run("setblock 0 64 -2 lectern south");
        c.run("setblock 0 64 -1 oak_wall_sign south");
        c.run("sign 0 64 -1 " + text);
        // Unlike the 003 booth, the level is always 1 and the villager is always bound to the
        // lectern. Passing "none" gives a villager with no job.
        c.run("villager 0 64 -4 " + profession + " 1 0 64 -2");
        return c;
    }

    static class_6880.class_6883<class_1887> ench(Console c, String path) {
        // orElseThrow fails the test at once if no enchantment has that path.
        return c.server().method_30611().method_30530(class_7924.field_41265).get(path).orElseThrow();
    }

    static boolean glows(class_1646 villager) {
        // Reads the villager's effects map directly; the tests use this as their glow check.
        return villager.effects.containsKey(class_1294.field_5912);
    }

    @Test
    void startCreatesTheQuiltEntryWhichRegistersRerollAndGetsClicks() {
        // Starting as Fabric throws IllegalStateException, so this build runs only as Quilt.
        assertThrows(IllegalStateException.class, () -> Console.start("fabric"));
        Console c = Console.start("quilt");
        // The root command exists when its first line is not an "Unknown command" error.
        assertFalse(c.run("/reroll").get(0).startsWith("Unknown command"));
        c.run("setblock 5 64 5 lectern");
        c.run("setblock 5 64 4 oak_wall_sign");
        c.run("sign 5 64 4 eff");
        // The sign names a real enchantment, but no villager is bound to the lectern at 5 64 5, so
        // the villager check fails first.
        assertEquals(List.of(FAIL + "No villager found with this lectern as their job station."), c.run("use 5 64 5"));
    }

    @Test
    void clickSetsTheBookNamedOnTheSignMakesTheVillagerGlowOrSaysWhyNot() {
        Console c = booth("zzz", "librarian");
        assertEquals(List.of(FAIL + "No matching enchantment found for: zzz"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 ***");
        // Text with no letters also matches nothing.
        assertEquals(List.of(FAIL + "No matching enchantment found for: ***"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 Sharpness 3");
        assertEquals(List.of(OK + "Sharpness 3 (11 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        List<String> villagers = c.run("villagers");
        // The successful click gives villager 1 a 200-tick glow.
        assertEquals("villager 1 at 0.5 64.0 -3.5: librarian level 1, xp 0, job 0 64 -2, glowing 200 ticks", villagers.get(0));
        // The third listing line shows offer 2 replaced by the Sharpness 3 book at 11 emeralds.
        assertEquals("  offer 2: 11 emerald + 1 book -> 1 enchanted_book [sharpness 3], uses 0/12", villagers.get(2));
        c.run("trade 1 1");
        // After offer 1 has been used once, the click refuses to reroll.
        assertEquals(List.of(FAIL + "Villager has already been traded with at their current level."), c.run("use 0 64 -2"));
    }

    @Test
    void anUnemployedVillagerBecomesALibrarianAndOtherProfessionsAreRefused() {
        Console c = booth("zzz", "none");
        // The unknown sign name is still reported, yet the next line shows the villager has
        // already been made a level-1 librarian.
        assertEquals(List.of(FAIL + "No matching enchantment found for: zzz"), c.run("use 0 64 -2"));
        assertEquals("villager 1 at 0.5 64.0 -3.5: librarian level 1, xp 0, job 0 64 -2, not glowing", c.run("villagers").get(0));
        Console f = booth("Mending", "farmer");
        // A farmer is refused, and the listing below shows its two offers unchanged.
        assertEquals(List.of(FAIL + "Workstation must belong to a Librarian."), f.run("use 0 64 -2"));
        assertEquals(List.of("villager 1 at 0.5 64.0 -3.5: farmer level 1, xp 0, job 0 64 -2, not glowing",
                "  offer 1: 20 wheat -> 1 emerald, uses 0/16", "  offer 2: 1 emerald -> 6 bread, uses 0/16"), f.run("villagers"));
    }

    @Test
    void helpIsTranslatedThroughTheLangFile() {
        assertEquals(List.of("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."),
                Console.start("quilt").run("/reroll"));
    }

    @Test
    void setupBuildsAThreeWideBoothWithTheQueryOnTheSign() {
        Console c = Console.start("quilt");
        // The optional argument is written on the booth's sign and quoted in the message.
        assertEquals(List.of("§aSetup complete! Spawned a librarian in a glass booth with a sign reading \"Mending\" and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"),
                c.run("/reroll setup Mending"));
        assertEquals(new class_2680(class_2246.field_16330, class_2350.SOUTH), c.level().method_8320(new class_2338(0, 64, -2)));
        // Glass at both sides (x 1 and -1), behind (z -4) and above (y 66) makes the booth three
        // blocks wide.
        for (class_2338 glass : List.of(new class_2338(1, 65, -2), new class_2338(-1, 64, -3), new class_2338(0, 65, -4), new class_2338(0, 66, -3))) {
            assertEquals(class_2246.field_10033, c.level().method_8320(glass).block());
        }
        assertEquals("villager 1 at 0.5 64.0 -2.5: librarian level 1, xp 0, job 0 64 -2, not glowing", c.run("villagers").get(0));
        // Slots 0 to 5 alternate emerald and book.
        assertEquals(List.of("emerald", "book", "emerald", "book", "emerald", "book"), Arrays.stream(c.player().inventory, 0, 6).map(s -> s.item.path()).toList());
        // The sign reads "Mending", whose single level costs 10 emeralds.
        assertEquals(List.of(OK + "Mending 1 (10 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        c.run("/reroll setup");
        // Running setup with no argument leaves "eff" on the first line of the sign's front,
        // replacing "Mending".
        assertEquals("eff", ((net.minecraft.class_2625) c.level().method_8321(new class_2338(0, 64, -1))).method_49853().method_49859(0, false).getString());
    }

    @Test
    void listShowsTheFirstSevenEnchantmentsByPathWithKeywordNameAndPrice() {
        List<String> page = Console.start("quilt").run("/reroll list");
        // Nine lines: one header, seven entries and one footer.
        assertEquals(9, page.size());
        assertEquals("§6=== Librarian Filter: Available Enchantments (Page 1/6) ===", page.get(0));
        // Entries are sorted by path, so aqua_affinity opens page 1 and breach is the fifth entry.
        assertEquals(" §e* Type: §f\"aqua\" §7(or \"aqua_affinity\") §8-> §aAqua Affinity 1 §6[5 Emeralds]", page.get(1));
        assertEquals(" §e* Type: §f\"brea\" §7(or \"breach\") §8-> §aBreach 4 §6[14 Emeralds]", page.get(5));
        // Page 1 has no Prev button, only Next, pointing to page 2.
        assertEquals("§6----------------------------------------\n §7Page 1 of 6 §e[Next >>] {run /reroll list 2}", page.get(8));
    }

    @Test
    void findMakesVillagersWithin96BlocksOfferingTheBookGlow() {
        Console c = booth("efficiency", "librarian");
        c.run("use 0 64 -2");
        c.run("villager 3 64 3 librarian");
        c.run("villager 200 64 0 librarian");
        // The far villager gets Efficiency 5 directly, so it offers the book but is outside the
        // 96-block radius.
        LibrarianCore.applyEnchantedBookTrade(c.villagers().get(2), ench(c, "efficiency"), 5);
        assertEquals(List.of("§aFound 1 librarian(s) offering Efficiency! Previous glow cleared; new ones glowing for 30s."), c.run("/reroll find eff"));
        // 600 ticks is 30 seconds, matching the message.
        assertEquals(600, c.villagers().get(0).effects.get(class_1294.field_5912).duration());
        assertEquals(List.of(true, false, false), c.villagers().stream().map(LibrarianQuiltTest::glows).toList());
    }

    @Test
    void clearRemovesTheCallersGlow() {
        Console c = booth("efficiency", "librarian");
        c.run("use 0 64 -2");
        c.run("/reroll find efficiency");
        assertEquals(List.of("§aRemoved glowing effect from 1 previously highlighted villager(s)."), c.run("/reroll clear"));
        assertFalse(glows(c.villagers().get(0)));
    }

    @Test
    void priceIsTheTableAtMaxLevelElseTheFormulaDoubledForTreasureAndClamped() {
        Console c = Console.start("quilt");
        // At its maximum level 5, Efficiency costs 17.
        assertEquals(17, LibrarianCore.getLowestPrice(ench(c, "efficiency"), 5));
        // At level 3, below the maximum, Efficiency costs 11.
        assertEquals(11, LibrarianCore.getLowestPrice(ench(c, "efficiency"), 3));
        // Frost Walker at level 1 costs 10.
        assertEquals(10, LibrarianCore.getLowestPrice(ench(c, "frost_walker"), 1));
        // Wind Burst at level 21 is capped at 64, and Efficiency at level -3 is raised to 1.
        assertEquals(64, LibrarianCore.getLowestPrice(ench(c, "wind_burst"), 21));
        assertEquals(1, LibrarianCore.getLowestPrice(ench(c, "efficiency"), -3));
    }

    @Test
    void matchingRanksExactPrefixCleanedPrefixContainedAndReadsTheLevel() {
        Console c = Console.start("quilt");
        var all = c.server().method_30611().method_30530(class_7924.field_41265).method_42017().toList();
        // Each query is paired with the path it must resolve to. Exact "protection" wins over the
        // other paths that start with it. "in" and "fire" resolve as prefixes to infinity and
        // fire_aspect. "luckof" matches luck_of_the_sea only once underscores are removed.
        // "arthropods" appears only inside bane_of_arthropods.
        Map.of("protection", "protection", "in", "infinity", "fire", "fire_aspect", "luckof", "luck_of_the_sea",
                "arthropods", "bane_of_arthropods").forEach((query, path) ->
                assertEquals(path, LibrarianCore.findEnchantmentHolder(all, query).method_40237().method_29177().method_12832(), query));
        // A trailing colon is ignored, and with no level Unbreaking comes out at its maximum, 3.
        // "fire_aspect:1" reads level 1. Power 9 and a number beyond int range both come out as
        // Power 5. The lines are tried in order, so "zzz" fails and "Lure 2" is taken before
        // Mending.
        Map.of("Unbreaking:", "unbreaking 3", "fire_aspect:1", "fire_aspect 1", "Power 9", "power 5",
                "Power 99999999999", "power 5", "zzz|Lure 2|Mending", "lure 2").forEach((lines, found) -> {
                    // Splitting the map key on "|" turns it into separate sign lines.
                    LibrarianCore.MatchResult m = LibrarianCore.findMatchingEnchantment(c.level(), List.of(lines.split("\\|")));
                    assertEquals(found, m.holder().method_40237().method_29177().method_12832() + " " + m.level(), lines);
                });
    }

    @Test
    void signSearchTakesTextOverBlankTheBackOnlyWhenTheFrontIsBlankAndClockwiseFirst() {
        Console c = booth("", "librarian");
        // A blank sign and no other sign give no chat message at all.
        assertEquals(List.of(), c.run("use 0 64 -2"));
        c.run("setblock 1 64 -2 oak_wall_sign east");
        // The east wall sign has text only on its back.
        c.run("sign 1 64 -2 back Mending");
        // The back is read because the front is blank.
        assertEquals(List.of(OK + "Mending 1 (10 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        c.run("sign 1 64 -2 front Lure");
        // Once the front has text it is used instead, and Lure without a level costs 11 at level
        // 3.
        assertEquals(List.of(OK + "Lure 3 (11 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        c.run("setblock -1 64 -2 oak_wall_sign west");
        c.run("sign -1 64 -2 Power");
        // The west sign's Power now beats the east sign's Lure, since west comes before east going
        // clockwise from south.
        assertEquals(List.of(OK + "Power 5 (17 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
    }

    @Test
    void villagerLookupTakesTheBoundOneElseALoneOneWithin16ElseTheNearestWithin4() {
        Console c = Console.start("quilt");
        class_2338 lectern = new class_2338(0, 64, -2);
        c.run("villager 10 64 -2 farmer");
        // This librarian is bound to the lectern but stands 20 blocks away.
        c.run("villager 20 64 -2 librarian 1 0 64 -2");
        // The bound librarian at x 20 is not chosen; the farmer at x 10, the only villager within
        // 16 blocks, is returned.
        assertSame(c.villagers().get(0), LibrarianCore.findAssignedVillager(c.level(), lectern));
        c.run("villager 12 64 -2 farmer");
        // Two villagers are now within 16 blocks and none is within 4, so the result is null.
        assertNull(LibrarianCore.findAssignedVillager(c.level(), lectern));
        c.run("villager 3 64 -2 farmer");
        // The farmer at x 3, within 4 blocks, is returned as the nearest.
        assertSame(c.villagers().get(3), LibrarianCore.findAssignedVillager(c.level(), lectern));
        c.run("villager 14 64 -2 librarian 1 0 64 -2");
        // A bound librarian at x 14 is returned ahead of the closer unbound farmer.
        assertSame(c.villagers().get(4), LibrarianCore.findAssignedVillager(c.level(), lectern));
    }

    @Test
    void tradedMeansAnyOfferUsedAtAnyLevel() {
        Console c = Console.start("quilt");
        c.run("villager 0 64 5 librarian 2");
        // A level-2 librarian whose offers are all unused has not traded.
        assertFalse(LibrarianCore.hasTradedForCurrentLevel(c.villagers().get(0)));
        c.run("trade 1 1");
        // One use of offer 1 is enough to count as traded.
        assertTrue(LibrarianCore.hasTradedForCurrentLevel(c.villagers().get(0)));
    }

    /** Applies a Mending book and says which offer changed, as "index/size". */
    static String replaced(Console c, class_1646 villager) {
        // List.copyOf keeps the original offer objects, so the loop can compare them by identity.
        List<class_1914> before = List.copyOf(villager.method_8264());
        LibrarianCore.applyEnchantedBookTrade(villager, ench(c, "mending"), 1);
        List<class_1914> after = villager.method_8264();
        int i = 0;
        // Stops at the first offer object that changed. If none changed because the book was
        // appended, i ends at before.size().
        while (i < before.size() && after.get(i) == before.get(i)) {
            i++;
        }
        // For example, "7/9" means offer 7 of a list of 9 was replaced.
        return i + "/" + after.size();
    }

    @Test
    void theBookReplacesABookAmongTheLastTwoOffersElseTheLastElseIsAppended() {
        Console c = Console.start("quilt");
        c.run("villager 0 64 5 librarian 5");
        c.run("villager 0 64 6 farmer");
        c.run("villager 0 64 7 nitwit");
        c.run("villager 0 64 8 librarian 1");
        // Villager 4, a level-1 librarian, gets copies of the farmer's two offers appended, so its
        // last two offers carry no book.
        c.villagers().get(3).method_8264().addAll(List.copyOf(c.villagers().get(1).method_8264()));
        // The results are: level-5 librarian 7/9, the second-to-last offer; farmer 1/2, the last
        // offer; nitwit 0/1, the book appended to an empty list; mixed librarian 3/4, the last
        // offer.
        assertEquals(List.of("7/9", "1/2", "0/1", "3/4"), c.villagers().stream().map(v -> replaced(c, v)).toList());
    }

    @Test
    void listPagesAreClampedAndOnlyExistingNeighboursGetButtons() {
        Console c = Console.start("quilt");
        List<String> last = c.run("/reroll list 99");
        // Page 99 is clamped to the last page, 6.
        assertEquals("§6=== Librarian Filter: Available Enchantments (Page 6/6) ===", last.get(0));
        // The last page has Prev only.
        assertEquals("§6----------------------------------------\n §e[<< Prev]  {run /reroll list 5}§7Page 6 of 6 ", last.get(8));
        assertEquals(" §e[<< Prev]  {run /reroll list 2}§7Page 3 of 6 §e[Next >>] {run /reroll list 4}", c.run("/reroll list 3").get(8).split("\n")[1]);
        // 0 is rejected by the argument's minimum of 1 before the command runs.
        assertEquals(List.of("Integer must not be less than 1, found 0: reroll list 0<--[HERE]"), c.run("/reroll list 0"));
    }

    @Test
    void glowIsKeptPerPlayerAndAFailedFindStillClearsIt() throws Exception {
        Console c = booth("efficiency", "librarian");
        c.run("use 0 64 -2");
        c.run("/reroll find efficiency");
        class_3222 other = new class_3222(c.level());
        // A second player runs clear from its own command source.
        c.server().getCommands().execute("reroll clear", new class_2168(c.server(), c.level(), other));
        // The second player highlighted nothing, so 0 are cleared, and villager 1 keeps the first
        // player's glow.
        assertEquals("§aRemoved glowing effect from 0 previously highlighted villager(s).", other.messages.get(0).getString());
        assertTrue(glows(c.villagers().get(0)));
        assertEquals(List.of("§cNo enchantment found matching: \"zzz\""), c.run("/reroll find zzz"));
        // A find that matches nothing still clears the caller's earlier glow.
        assertFalse(glows(c.villagers().get(0)));
        // The earlier failed find left nothing to clear, so the count is 0.
        assertEquals(List.of("§aRemoved glowing effect from 0 previously highlighted villager(s)."), c.run("/reroll clear"));
    }

    @Test
    void setupIsOfferedToCreativePlayersOnly() {
        Console c = Console.start("quilt");
        // For the server source, setup is not offered at all, so it parses as an unknown command.
        assertEquals(List.of("Unknown command: reroll setup<--[HERE]"), c.runAsServer("/reroll setup"));
        c.run("gamemode survival");
        // A survival player cannot use setup either, even with an argument.
        assertEquals(List.of("Unknown command: reroll setup<--[HERE]"), c.run("/reroll setup Mending"));
        // No villager was spawned by the refused attempts.
        assertEquals(List.of("no villagers"), c.run("villagers"));
    }

    @Test
    void setupDropsWhatTheFullInventoryCannotTake() {
        Console c = Console.start("quilt");
        // Slots 1 to 35 are filled, leaving only slot 0 empty.
        Arrays.fill(c.player().inventory, 1, 36, new class_1799(class_1802.get("stone"), 64));
        c.run("/reroll setup");
        // The first emerald stack goes into slot 0.
        assertEquals(64, c.player().inventory[0].count);
        // The other five stacks, which do not fit, are dropped in the order they were given.
        assertEquals(List.of("book", "emerald", "book", "emerald", "book"), c.player().dropped.stream().map(s -> s.item.path()).toList());
    }
}
