/*
 * Tests the rules of LibrarianCore_forge through lectern and workstation clicks on the "fabric"
 * Console start, using booth, FAIL and OK from LibrarianJobsTest. It covers turning an unemployed
 * villager into the profession of its workstation, and book trades for librarians. It also covers
 * item trades for every profession, taken from current offers first and then from trade sets, with
 * random trades rolled until they match. The remaining cases are level raising, which offer an
 * item trade replaces, matching of words in other languages, and message texts, which are compared
 * with the common lang file. offer and offers build merchant offers with a chosen use count, lang
 * formats a lang entry, and profession reads a villager's profession path.
 */
package com.welteza;

import static com.welteza.LibrarianJobsTest.FAIL;
import static com.welteza.LibrarianJobsTest.OK;
import static com.welteza.LibrarianJobsTest.booth;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import org.junit.jupiter.api.Test;
import standin.Console;

/** The rules of LibrarianCore_forge, 003's core, through clicks on the Fabric start. */
class LibrarianCoreForgeTest {
    static MerchantOffer offer(int emeralds, String item, int uses) {
        // An emerald cost with no second cost, one of the named item as result, 12 max uses, 1 XP
        // and a 0.05 price multiplier.
        MerchantOffer offer = new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), Optional.empty(), new ItemStack(Items.byId(item)), 12, 1, 0.05f);
        for (int i = 0; i < uses; i++) {
            // Uses are added one by one so that tests can mark an offer as partly used.
            offer.increaseUses();
        }
        return offer;
    }

    static MerchantOffers offers(MerchantOffer... offers) {
        MerchantOffers list = new MerchantOffers();
        list.addAll(List.of(offers));
        return list;
    }

    /** Common's lang text of text.librarian_filter.KEY with the arguments. */
    static String lang(String key, Object... args) {
        var in = new InputStreamReader(LibrarianCoreForgeTest.class.getResourceAsStream("/assets/librarian_filter/lang/en_us.json"), StandardCharsets.UTF_8);
        // Keys are prefixed with text.librarian_filter., and String.format fills the placeholders
        // in argument order.
        return String.format(new Gson().fromJson(in, Map.class).get("text.librarian_filter." + key).toString(), args);
    }

    static String profession(Villager villager) {
        // The path of the profession's registry key, such as "librarian" or "none".
        return villager.getVillagerData().profession().unwrapKey().orElseThrow().identifier().getPath();
    }

    @Test
    void unemployedVillagersTakeTheProfessionOfEachOfTheWorkstationsAndOtherBlocksPass() {
        Console c = Console.start("fabric");
        List<String> blocks = List.of("lectern", "composter", "loom", "barrel", "smoker", "blast_furnace", "smithing_table", "grindstone", "cartography_table",
                "brewing_stand", "fletching_table", "cauldron", "water_cauldron", "lava_cauldron", "powder_snow_cauldron", "stonecutter", "stone", "glass");
        for (int i = 0; i < blocks.size(); i++) {
            // Setups are spaced 3 blocks apart on x so that each click finds only its own
            // villager.
            c.run("setblock " + 3 * i + " 64 -2 " + blocks.get(i));
            c.run("sign " + 3 * i + " 64 -1 emerald");
            c.run("villager " + 3 * i + " 64 -4 none 1 " + 3 * i + " 64 -2");
            // Each of the first 16 blocks is a workstation and gives one reply; stone and glass
            // give none.
            assertEquals(i < 16 ? 1 : 0, c.run("use " + 3 * i + " 64 -2").size(), blocks.get(i));
        }
        // All four cauldron variants map to leatherworker, and the villagers at stone and glass
        // stay "none".
        assertEquals(List.of("librarian", "farmer", "shepherd", "fisherman", "butcher", "armorer", "toolsmith", "weaponsmith", "cartographer", "cleric",
                "fletcher", "leatherworker", "leatherworker", "leatherworker", "leatherworker", "mason", "none", "none"),
                c.villagers().stream().map(LibrarianCoreForgeTest::profession).toList());
        // Calling the handler directly at x 48, the stone, returns PASS.
        assertEquals(InteractionResult.PASS, LibrarianCore_forge.handleRightClick(c.player(), c.level(), new BlockPos(48, 64, -2), InteractionHand.MAIN_HAND));
    }

    @Test
    void aLibrarianTriesEveryLineForABookBeforeItems() {
        Console c = booth("fabric", "lectern", "lantern|mending", "librarian");
        // On a lectern the book on the second line wins over the item on the first.
        assertEquals(List.of(OK + "Mending 1 (10 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 lantern");
        // With only an item on the sign, the librarian gets an item trade.
        assertEquals(List.of(OK + "Lantern (1 Emerald for 4 Lantern)"), c.run("use 0 64 -2"));
    }

    @Test
    void othersTradeFromTheirCurrentOffersFirstThenFromTheTradeSetOfTheirLevelFirst() {
        Console c = booth("fabric", "composter", "bread", "farmer 5");
        // A custom current offer for bread at 5 emeralds, to show that current offers are searched
        // first.
        c.villagers().get(0).setOffers(offers(offer(5, "bread", 0)));
        // The bread offer is taken as it stands, with its price of 5.
        assertEquals(List.of(OK + "Bread (5 Emerald for 1 Bread)"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 carrot");
        // No current offer matches carrot, so the farmer's trade sets are searched from the
        // villager's own level, where golden carrot is found.
        assertEquals(List.of(OK + "Golden Carrot (3 Emerald for 3 Golden Carrot)"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 pumpkin");
        assertEquals(List.of(OK + "Pumpkin Pie (1 Emerald for 4 Pumpkin Pie)"), c.run("use 0 64 -2"));
    }

    @Test
    void randomTradesAreRolledForTheAskedResultAndTheCheapestMatchIsKept() {
        Console c = booth("fabric", "lectern", "enchanted book", "librarian 5");
        // Asked for an item, the librarian rolls random book trades and keeps the cheapest; Lure 1
        // at 5 = 2 + 3 × 1.
        assertEquals(List.of(OK + "Enchanted Book (5 Emerald + 1 Book for 1 Enchanted Book)"), c.run("use 0 64 -2"));
        c.run("setblock 3 64 -2 composter");
        c.run("sign 3 64 -1 blindness");
        c.run("villager 3 64 -4 farmer 4 3 64 -2");
        c.run("setblock 6 64 -2 blast_furnace");
        c.run("sign 6 64 -1 iron");
        c.run("villager 6 64 -4 armorer 4 6 64 -2");
        List<String> before = c.run("villagers");
        // Before the click the farmer's stew is Night Vision, so the later Blindness stew shows
        // that the trade was rolled again for the asked effect.
        assertEquals("  offer 1: 1 Emerald -> 1 Suspicious Stew [stew: Night Vision 100 ticks] (uses 0/12)", before.get(3));
        c.run("use 3 64 -2");
        assertEquals(List.of(OK + "Iron Boots (4 Emerald for 1 Iron Boots)"), c.run("use 6 64 -2"));
        List<String> after = c.run("villagers");
        assertEquals("  offer 1: 5 Emerald + 1 Book -> 1 Enchanted Book [Lure 1] (uses 0/12)", after.get(1));
        assertEquals("  offer 1: 1 Emerald -> 1 Suspicious Stew [stew: Blindness 120 ticks] (uses 0/12)", after.get(3));
    }

    @Test
    void anItemOfAHigherLevelRaisesTheVillagerToItAndItsXpButALowerOneLeavesIt() {
        Console c = booth("fabric", "composter", "cake", "farmer");
        c.run("use 0 64 -2");
        c.run("sign 0 64 -1 wheat");
        assertEquals(List.of(OK + "Wheat (20 Wheat for 1 Emerald)"), c.run("use 0 64 -2"));
        // The cake trade raised the farmer to level 4 with 150 XP, and the later, lower wheat
        // trade left both unchanged.
        assertEquals("Villager 1 at 0.5 64 -3.5: farmer, level 4, XP 150, job site 0 64 -2, glowing 200 ticks", c.run("villagers").get(0));
    }

    /** Where the Carrot trade went after applying it to these offers, as "index/size". */
    static String replaced(Villager villager, MerchantOffer... offers) {
        villager.setOffers(offers(offers));
        // The carrot offer costs 9 emeralds, a count no setup offer has, so indexOf(9) finds where
        // it landed.
        LibrarianCore_forge.applyItemTrade(villager, new LibrarianCore_forge.ItemMatchResult_forge(offer(9, "carrot", 0), 1, "carrot", "Carrot"));
        List<Integer> costs = villager.getOffers().stream().map(o -> o.getItemCostA().count()).toList();
        return costs.indexOf(9) + "/" + costs.size();
    }

    @Test
    void anItemTradeReplacesTheOfferMatchingTheLineElseTheFirstUnusedElseTheLastElseIsAppended() {
        Console c = Console.start("fabric");
        c.run("villager 0 64 5 farmer");
        Villager v = c.villagers().get(0);
        // Golden carrot matches the line "carrot", so it is replaced even though it was used.
        assertEquals("0/2", replaced(v, offer(1, "golden_carrot", 3), offer(1, "cake", 0)));
        // No offer matches, so the first unused offer, cake at index 1, is replaced.
        assertEquals("1/3", replaced(v, offer(1, "bread", 3), offer(1, "cake", 0), offer(1, "apple", 0)));
        // Every offer is used, so the last is replaced.
        assertEquals("1/2", replaced(v, offer(1, "bread", 3), offer(1, "cake", 3)));
        // With no offers the trade is appended.
        assertEquals("0/1", replaced(v));
    }

    @Test
    void othersTryItemsOnEveryLineFirstAndSayTheyCannotOfferABook() {
        Console c = booth("fabric", "composter", "mending|bread", "farmer");
        // A non-librarian tries items on every line, so the second line's bread is used.
        assertEquals(List.of(OK + "Bread (1 Emerald for 6 Bread)"), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 mending");
        // With only a book on the sign, the refusal names the villager's profession.
        assertEquals(List.of(FAIL + "A Farmer cannot offer enchanted books; only librarians can."), c.run("use 0 64 -2"));
    }

    @Test
    void wordsOfOtherLanguagesMatchThroughMultilingualTranslations() {
        Console c = booth("fabric", "lectern", "Schärfe 2", "librarian");
        // "Schärfe" matches Sharpness, priced 2 + 3 × 2 = 8.
        assertEquals(List.of(OK + "Sharpness 2 (8 Emeralds - Lowest Price)"), c.run("use 0 64 -2"));
        c.run("setblock 3 64 -2 composter");
        c.run("sign 3 64 -1 pain");
        c.run("villager 3 64 -4 farmer 3 3 64 -2");
        // "pain" matches Bread for the farmer.
        assertEquals(List.of(OK + "Bread (1 Emerald for 6 Bread)"), c.run("use 3 64 -2"));
    }

    @Test
    void messagesAreTheTextsOfCommonsLangFile() {
        Console c = booth("fabric", "composter", "zzz| |yyy", null);
        assertEquals(List.of(lang("no_villager")), c.run("use 0 64 -2"));
        c.run("villager 0 64 -4 farmer 1 0 64 -2");
        // The blank middle line is skipped, and the unmatched lines are joined with ", ".
        assertEquals(List.of(lang("not_found", "zzz, yyy")), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 fortune");
        assertEquals(List.of(lang("cannot_offer_books", "Farmer")), c.run("use 0 64 -2"));
        c.run("sign 0 64 -1 bread");
        assertEquals(List.of(lang("success_item", "Bread", "1 Emerald", "6 Bread")), c.run("use 0 64 -2"));
        c.run("setblock 3 64 -2 lectern");
        c.run("sign 3 64 -1 zzz");
        c.run("villager 3 64 -4 librarian 1 3 64 -2");
        assertEquals(List.of(lang("not_found_enchantment", "zzz")), c.run("use 3 64 -2"));
        c.run("sign 3 64 -1 zzz|Fortune 2");
        // The first line fails and the second gives Fortune 2 at 2 + 3 × 2 = 8.
        assertEquals(List.of(lang("success_enchantment", "Fortune", 2, 8)), c.run("use 3 64 -2"));
        // Using the level-1 librarian's second offer once makes it count as already traded.
        c.run("trade 2 2");
        assertEquals(List.of(lang("already_traded")), c.run("use 3 64 -2"));
    }
}
