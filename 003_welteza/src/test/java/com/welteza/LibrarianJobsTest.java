/*
 * Drives 003's /reroll command and lectern clicks through a Console started for Fabric or Forge,
 * checking the chat lines each step returns. booth places a workstation with a sign and,
 * optionally, a bound villager. Most tests then send "use" on the workstation and inspect the
 * villager's offers and glow time. The parameterized tests give both loaders the same assertions.
 * The two start tests post the Forge click event directly: it stays uncancelled on Fabric, and the
 * Forge listener cancels main-hand clicks on the workstation.
 */
package com.welteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.Console;

/** 003's starts and jobs through the stand-in console: Fabric runs LibrarianCommands, Forge LibrarianCommands_forge. */
class LibrarianJobsTest {
    /**
     * Prefixes that expected messages are built on: FAIL starts every refusal and OK starts a
     * successful trade update, followed by the book and its price.
     */
    static final String FAIL = "§c[Librarian Filter] ";
    static final String OK = "§a[Librarian Filter] Updated trade to: ";

    /** A workstation at 0 64 -2, a wall sign south of it reading text, villager 1 ("PROFESSION [LEVEL]") bound to it. */
    static Console booth(String loader, String block, String text, String profession) {
        Console c = Console.start(loader);
        c.run("setblock 0 64 -2 " + block);
        c.run("setblock 0 64 -1 oak_wall_sign south");
        c.run("sign 0 64 -1 " + text);
        // A null profession places no villager, so a test can check the no-villager refusal or
        // place its own villagers.
        if (profession != null) {
            // A profession without a space gets " 1" appended, so "librarian" becomes "librarian
            // 1" before the job site 0 64 -2 is added. A profession that already contains a space
            // is passed through as given.
            c.run("villager 0 64 -4 " + profession + (profession.contains(" ") ? "" : " 1") + " 0 64 -2");
        }
        return c;
    }

    static String glow(Console c, int villager) {
        // Villager numbers start at 1 as in the console's listing, hence the -1 index.
        var effect = c.villagers().get(villager - 1).getEffect(MobEffects.GLOWING);
        // Gives "none" when no GLOWING effect is present, otherwise the duration, such as "200
        // ticks" after a click.
        return effect == null ? "none" : effect.getDuration() + " ticks";
    }

    @Test
    void fabricStartCreatesTheEntryOfFabricModJsonWhichRegistersRerollAndSendsClicksToTheForgeCore() {
        Console c = booth("fabric", "composter", "bread", null);
        assertEquals(1, c.run("/reroll").size());
        // Under Fabric the console's use command reaches the core, which finds no villager bound
        // to the composter.
        assertEquals(List.of(FAIL + "No villager found with this workstation as their job station."), c.run("use 0 64 -2"));
        RightClickBlock event = new RightClickBlock(c.player(), c.level(), InteractionHand.MAIN_HAND, new BlockPos(0, 64, -2));
        // post returns false: on Fabric the Forge click event is not cancelled.
        assertFalse(RightClickBlock.BUS.post(event));
    }

    @Test
    void forgeStartConstructsTheModOfModsTomlWhoseListenerCancelsMainHandClicksWithTheCoresResult() {
        Console c = booth("forge", "composter", "bread", null);
        assertEquals(1, c.run("/reroll").size());
        BlockPos pos = new BlockPos(0, 64, -2);
        RightClickBlock main = new RightClickBlock(c.player(), c.level(), InteractionHand.MAIN_HAND, pos);
        // Under Forge, a main-hand click on the workstation is cancelled and its cancellation
        // result is set to SUCCESS.
        assertTrue(RightClickBlock.BUS.post(main));
        assertEquals(InteractionResult.SUCCESS, main.getCancellationResult());
        // Message 0 is the help line from /reroll, so the refusal caused by the posted event is
        // message 1.
        assertEquals(FAIL + "No villager found with this workstation as their job station.", c.player().getMessages().get(1).getString());
        RightClickBlock off = new RightClickBlock(c.player(), c.level(), InteractionHand.OFF_HAND, pos);
        RightClickBlock stone = new RightClickBlock(c.player(), c.level(), InteractionHand.MAIN_HAND, new BlockPos(0, 63, 0));
        // Neither an off-hand click on the workstation nor a main-hand click at 0 63 0 is
        // cancelled, and both keep PASS as shown next.
        assertFalse(RightClickBlock.BUS.post(off) || RightClickBlock.BUS.post(stone));
        assertEquals(List.of(InteractionResult.PASS, InteractionResult.PASS), List.of(off.getCancellationResult(), stone.getCancellationResult()));
    }

    @Test
    void clickGivesTheVillagerTheTradeOnTheSignOrSaysWhyNot() {
        Console c = booth("fabric", "lectern south", "zzz", null);
        // This librarian is bound to 9 9 9, not to this lectern, so the lookup still finds nobody.
        c.run("villager 0 64 -5 librarian 1 9 9 9");
        assertEquals(List.of(FAIL + "No villager found with this workstation as their job station."), c.run("use 0 64 -2"));
        c.run("villager 0 64 -4 librarian 1 0 64 -2");
        // A bound villager now exists, so the sign text is checked next and "zzz" matches no
        // enchantment.
        assertEquals(List.of(FAIL + "No matching enchantment found in game registry for: zzz"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 Sharpness 3");
        // Sharpness 3 is below its maximum level and costs 11 emeralds.
        assertEquals(List.of(OK + "Sharpness 3 (11 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        // The fifth line of the listing shows the rewritten offer: 11 emeralds and a book for
        // Sharpness 3, with 0 of 12 uses.
        assertEquals("  offer 1: 11 Emerald + 1 Book -> 1 Enchanted Book [Sharpness 3] (uses 0/12)", c.run("villagers").get(4));
        // The successful click gives villager 2 a 200-tick glow, which is 10 seconds at 20 ticks a
        // second.
        assertEquals("200 ticks", glow(c, 2));
        // Using villager 2's first offer once is enough to refuse any further reroll at this
        // level.
        c.run("trade 2 1");
        assertEquals(List.of(FAIL + "Villager has already been traded with at their current level."), c.run("use 0 64 -2"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void helpListsTheSubcommands(String loader) {
        assertEquals(List.of("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."),
                Console.start(loader).run("/reroll"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void setupBuildsAGlassBoothWithAnEffSignAndALibrarianAndGivesEmeraldsAndBooks(String loader) {
        Console c = Console.start(loader);
        assertEquals(List.of("§aSetup complete! Spawned a librarian in a glass booth and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"), c.run("/reroll setup"));
        // Samples the booth: stone at 2 63 -1, glass at 2 64 -1 and 0 67 -3, and air at 0 65 -3
        // and 0 65 -1.
        assertEquals(List.of("stone", "glass", "glass", "air", "air"), List.of(new BlockPos(2, 63, -1), new BlockPos(2, 64, -1), new BlockPos(0, 67, -3),
                new BlockPos(0, 65, -3), new BlockPos(0, 65, -1)).stream().map(p -> c.level().getBlockState(p).toString()).toList());
        // The lectern faces south, toward the sign row at z -1.
        assertEquals(Direction.SOUTH, c.level().getBlockState(new BlockPos(0, 64, -2)).getValue(LecternBlock.FACING));
        assertEquals("Villager 1 at 0.5 64 -2.5: librarian, level 1, XP 0, job site 0 64 -2, not glowing", c.run("villagers").get(0));
        // Empty slots are filtered out, leaving three emerald stacks and three book stacks of 64,
        // alternating in slot order.
        assertEquals(List.of("64 minecraft:emerald", "64 minecraft:book", "64 minecraft:emerald", "64 minecraft:book", "64 minecraft:emerald", "64 minecraft:book"),
                c.player().getInventory().stream().filter(s -> !s.isEmpty()).map(s -> s.getCount() + " " + s.getItem()).toList());
        // The booth's sign yields Efficiency at level 5 for 17 emeralds, the same price the list
        // shows for "effi".
        assertEquals(List.of(OK + "Efficiency 5 (17 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void listShowsSevenEnchantmentsAPageWithTheForgeCoresPricesAndPageButtons(String loader) {
        Console c = Console.start(loader);
        List<String> first = c.run("/reroll list");
        // One page is twelve lines, including the header and footer, around seven enchantment
        // entries.
        assertEquals(12, first.size());
        assertEquals("§6   Librarian Books §e(Page 1/6)", first.get(1));
        assertEquals(" §e* Type: §f\"binding\" §7(or \"binding_curse\") §8-> §aCurse of Binding 1 §6[10 Emeralds]", first.get(6));
        List<String> second = c.run("/reroll list 2");
        assertEquals(" §e* Type: §f\"effi\" §7(or \"efficiency\") §8-> §aEfficiency 5 §6[17 Emeralds]", second.get(5));
        // The footer's last line has Prev pointing to page 1 and Next pointing to page 3, each
        // with its run command in braces.
        assertEquals("§6----------------------------------------\n §e[<< Prev]  {run /reroll list 1}§7Page 2 of 6 §e[Next >>] {run /reroll list 3}", second.get(11));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void findMakesVillagersWithin96BlocksOfferingTheBookGlow30s(String loader) {
        Console c = booth(loader, "lectern", "mending", "librarian");
        c.run("use 0 64 -2");
        c.run("villager 3 64 3 librarian");
        c.run("villager 200 64 0 librarian");
        var mending = c.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get("mending").orElseThrow();
        // Villager 3, about 200 blocks away, gets a Mending book directly, so it offers the book
        // but lies outside the 96-block search.
        LibrarianCore_forge.applyEnchantedBookTrade(c.villagers().get(2), mending, 1);
        // "mend" still resolves to Mending. Only villager 1 counts, because villager 2 lacks the
        // book and villager 3 is too far.
        assertEquals(List.of("§aFound 1 librarian(s) offering Mending! Previous glow cleared; new ones glowing for 30s."), c.run("/reroll find mend"));
        // Villager 1's glow is now 600 ticks (30 s), replacing the 200 ticks the click gave it.
        assertEquals(List.of("600 ticks", "none", "none"), List.of(glow(c, 1), glow(c, 2), glow(c, 3)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge"})
    void clearRemovesTheCallersGlow(String loader) {
        Console c = booth(loader, "lectern", "mending", "librarian");
        c.run("use 0 64 -2");
        c.run("/reroll find mending");
        // find had highlighted one villager for this player, so clear reports 1.
        assertEquals(List.of("§aRemoved glowing effect from 1 previously highlighted villager(s)."), c.run("/reroll clear"));
        assertEquals("none", glow(c, 1));
    }
}
