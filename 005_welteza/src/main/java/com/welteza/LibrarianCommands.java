/*
 * Registers a /reroll command tree and implements its actions. It lists enchantments from the
 * server registry in pages with keywords and prices, makes nearby villagers glow when their trades
 * include an enchanted book for a chosen enchantment, removes that glow, and builds a
 * creative-mode test booth with a librarian. register wires each literal to a private execute
 * method, and each method reads the command source, sends chat lines and returns a count that
 * becomes the command result. Price lookup and query matching are passed to LibrarianCore. The
 * only shared state is a static map from player UUID to the UUIDs of the villagers that player
 * made glow: executeFind fills it, clearPreviousGlow empties it per player, and executeFind calls
 * clearPreviousGlow first so each search replaces the last.
 */
package com.welteza;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1914;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2551;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3715;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * All members are static, and GLOWING_VILLAGERS_BY_PLAYER is shared by every player and every
 * call. A player's entry lasts until that player next runs find or clear, even after the 600-tick
 * glow has run out on its own.
 */
public class LibrarianCommands {
    
    // Tracks which villagers are currently glowing for each player
    private static final Map<UUID, Set<UUID>> GLOWING_VILLAGERS_BY_PLAYER = new HashMap<>();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The bare /reroll only prints usage, and each action is a literal child. list also takes
        // an optional page integer with a minimum of 1, so /reroll list 0 is rejected by the
        // parser before executeList runs.
        dispatcher.register(class_2170.method_9247("reroll")
            .executes(context -> {
                context.getSource().method_9226(() -> class_2561.method_43470("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."), false);
                return 1;
            })
            .then(class_2170.method_9247("setup")
                .executes(LibrarianCommands::executeSetup)
            )
            .then(class_2170.method_9247("list")
                .executes(context -> executeList(context, 1))
                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                    .executes(context -> executeList(context, IntegerArgumentType.getInteger(context, "page")))
                )
            )
            .then(class_2170.method_9247("clear")
                .executes(LibrarianCommands::executeClear)
            )
            .then(class_2170.method_9247("find")
                .then(class_2170.method_9244("enchantment", StringArgumentType.greedyString())
                    .suggests((context, builder) -> {
                        // Suggestions come from the live enchantment registry and offer the path
                        // part of each key's identifier without its namespace, such as soul_speed.
                        // The greedy string argument takes the rest of the input, spaces included,
                        // and passes it unchanged to executeFind.
                        class_7225.class_7226<class_1887> registry = context.getSource().method_9211().method_30611().method_46762(class_7924.field_41265);
                        return class_2172.method_9264(
                            registry.method_42017()
                                .map(h -> h.method_40237().method_29177().method_12832()),
                            builder
                        );
                    })
                    .executes(context -> executeFind(context, StringArgumentType.getString(context, "enchantment")))
                )
            )
        );
    }

    /**
     * Requires a player source in creative mode; otherwise it reports an error and returns 0
     * before touching the world.
     */
    private static int executeSetup(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cThis command must be executed by a player."));
            return 0;
        }

        if (!player.method_7337()) {
            source.method_9213(class_2561.method_43470("§cThis command can only be used in Creative mode."));
            return 0;
        }

        class_3218 level = source.method_9225();
        class_2338 playerPos = player.method_24515();
        class_2350 facing = player.method_5735();
        // opposite points back toward the player, and the lectern and sign are offset along it so
        // they sit between the villager and the player.
        class_2350 opposite = facing.method_10153();

        // Find position 3 blocks in front of player
        class_2338 center = playerPos.method_10079(facing, 3);

        // Build booth (5x5x5)
        for (int dx = -2; dx <= 2; dx++) {
            // The loops cover dx and dz from -2 to 2 and dy from -1 to 3 around center. dy -1 is
            // floor, any cell on a dx or dz edge or at dy 3 is wall or roof, and the remaining
            // 3x3x3 cells (dx and dz in -1..1, dy 0..2) are set to air so blocks already there are
            // cleared.
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    
                    if (dy == -1) { // Floor
                        level.method_8652(pos, class_2246.field_10340.method_9564(), 3);
                    } else if (dx == -2 || dx == 2 || dz == -2 || dz == 2 || dy == 3) { // Walls & roof
                        level.method_8652(pos, class_2246.field_10033.method_9564(), 3);
                    } else { // Interior
                        level.method_8652(pos, class_2246.field_10124.method_9564(), 3); // Air
                    }
                }
            }
        }

        // Place Lectern one block from the center, towards the player
        class_2338 lecternPos = center.method_10079(opposite, 1);
        // The lectern is one block from center toward the player, which is still inside the 3x3
        // interior, and it faces the player.
        level.method_8652(lecternPos, class_2246.field_16330.method_9564().method_11657(class_3715.field_16404, opposite), 3);

        // Place Sign behind the lectern
        class_2338 signPos = lecternPos.method_10079(opposite, 1);
        // The sign is two blocks from center toward the player, on the wall line at offset 2, so
        // it replaces a wall block. Setting the block above it to air then opens a gap in that
        // wall one level higher.
        level.method_8652(signPos, class_2246.field_10187.method_9564().method_11657(class_2551.field_11726, opposite), 3);
        
        // Clear the block directly above the sign
        level.method_8652(signPos.method_10084(), class_2246.field_10124.method_9564(), 3);
        
        // Configure Sign Text
        if (level.method_8321(signPos) instanceof class_2625 signEntity) {
            // Writes "eff" on the first line of the sign's text, then calls method_5431 and
            // method_8413 with the same state as both old and new so the change is recorded and
            // sent out without altering the block. The instanceof check skips all of this if no
            // sign entity is found at signPos.
            signEntity.method_49840(signEntity.method_49853().method_49857(0, class_2561.method_43470("eff")), true);
            signEntity.method_5431();
            level.method_8413(signPos, signEntity.method_11010(), signEntity.method_11010(), 3);
        }

        // Spawn Librarian
        class_1646 villager = new class_1646(class_1299.field_6077, level);
        // The +0.5 offsets put the villager in the middle of the center block on x and z, standing
        // on the floor laid at dy -1.
        villager.method_5814(center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5);
        
        // Force profession and bind lectern
        villager.method_7195(villager.method_7231().method_16921(class_3852.field_17060));
        // The profession and the lectern position, paired with this level's dimension key, are
        // both set before method_8649 adds the villager, so it enters the world already bound to
        // the lectern built above.
        villager.method_18868().method_18878(class_4140.field_18439, class_4208.method_19443(level.method_27983(), lecternPos));

        level.method_8649(villager);

        // Grant Items
        for (int i = 0; i < 3; i++) {
            // Three rounds of one 64-item stack each give 192 emeralds and 192 books, and giveItem
            // drops whatever the inventory does not take.
            giveItem(player, new class_1799(class_1802.field_8687, 64)); // Emeralds
            giveItem(player, new class_1799(class_1802.field_8529, 64)); // Books
        }

        source.method_9226(() -> class_2561.method_43470("§aSetup complete! Spawned a librarian in a glass booth and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"), false);
        return 1;
    }

    /**
     * When method_7270 reports that the stack could not go into the inventory, the stack is
     * dropped at the player instead.
     */
    private static void giveItem(class_3222 player, class_1799 stack) {
        if (!player.method_7270(stack)) {
            player.method_7328(stack, false);
        }
    }

    private static int executeClear(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cThis command must be executed by a player."));
            return 0;
        }
        class_3218 level = source.method_9225();
        // Works anywhere, because clearPreviousGlow looks entities up by UUID, and the reported
        // number counts only the villagers still found.
        int removed = clearPreviousGlow(level, player.method_5667());
        source.method_9226(() -> class_2561.method_43470("§aRemoved glowing effect from " + removed + " previously highlighted villager(s)."), false);
        // The removed count doubles as the command result, so clearing nothing returns 0.
        return removed;
    }

    /**
     * Clears previously applied glow from tracked villagers for a player.
     * 
     * @param level The server world to search for villagers
     * @param playerUuid The player's UUID to find their tracked entities
     * @return Number of effects successfully removed
     */
    private static int clearPreviousGlow(class_3218 level, UUID playerUuid) {
        // remove both reads and forgets the player's set, so tracking is dropped even for
        // villagers that can no longer be found, and a second call right after returns 0.
        Set<UUID> previous = GLOWING_VILLAGERS_BY_PLAYER.remove(playerUuid);
        int count = 0;
        if (previous != null) {
            for (UUID id : previous) {
                // Look up in the given level first
                class_1297 entity = level.method_14190(id);
                if (entity == null) {
                    // Fallback: search other dimensions if entity left current level
                    for (class_3218 serverLevel : level.method_8503().method_3738()) {
                        entity = serverLevel.method_14190(id);
                        if (entity != null) break;
                    }
                }
                // The count rises for every living entity found, including villagers whose
                // 30-second glow had already ended.
                if (entity instanceof class_1309 living) {
                    living.method_6016(class_1294.field_5912);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Lists the registry sorted by path, seven per page. Each row shows a sign keyword, the full
     * path, the name at max level and the price from LibrarianCore, and the page ends with
     * clickable page links.
     */
    private static int executeList(CommandContext<class_2168> context, int requestedPage) {
        class_2168 source = context.getSource();
        
        // Fetch all enchantments dynamically from the server's registry
        class_7225.class_7226<class_1887> registry = source.method_9211().method_30611().method_46762(class_7924.field_41265);
        List<class_6880.class_6883<class_1887>> enchantments = registry.method_42017()
            .sorted(Comparator.comparing(h -> h.method_40237().method_29177().method_12832()))
            .toList();

        // An empty registry is reported as an error with result 0 rather than shown as an empty
        // page.
        if (enchantments.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cNo enchantments found in registry."));
            return 0;
        }

        // Pagination configuration
        final int pageSize = 7;
        // Example with 40 enchantments: totalPages is ceil(40/7) = 6, and a requested page 9 is
        // clamped to 6. That gives start 35 and end min(42, 40) = 40, so the last page shows five
        // rows. page is assigned once, so the header and footer lambdas can capture it.
        int totalPages = Math.max(1, (int) Math.ceil((double) enchantments.size() / pageSize));
        int page = Math.min(Math.max(1, requestedPage), totalPages);

        // Header
        source.method_9226(() -> class_2561.method_43470("§6========================================"), false);
        source.method_9226(() -> class_2561.method_43470("§6   Librarian Books §e(Page " + page + "/" + totalPages + ")"), false);
        source.method_9226(() -> class_2561.method_43470("§7   Write any of these keywords on a sign:"), false);
        source.method_9226(() -> class_2561.method_43470("§6========================================"), false);

        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, enchantments.size());

        for (int i = start; i < end; i++) {
            class_6880.class_6883<class_1887> holder = enchantments.get(i);
            String path = holder.method_40237().method_29177().method_12832(); // e.g., soul_speed
            class_1887 ench = holder.comp_349();
            int maxLevel = ench.method_8183();
            String desc = ench.comp_2686().getString(); // The translated name

            // Lowest price for a book of this enchantment at max level
            int lowestCost = LibrarianCore.getLowestPrice(holder, maxLevel);

            // Build chat entry: short keyword, full path, name with max level and cost
            String shortType = getSuggestedShortType(path);
            
            // Each row joins three text parts. The keyword is only a suggestion from
            // getSuggestedShortType, and the full path is offered as the alternative.
            class_5250 entry = class_2561.method_43470(" §e* Type: §f\"" + shortType + "\" §7(or \"" + path + "\") §8-> ")
                .method_10852(class_2561.method_43470("§a" + desc + " " + maxLevel))
                .method_10852(class_2561.method_43470(" §6[" + lowestCost + " Emeralds]"));

            // entry is never reassigned, so the supplier lambda can capture it.
            source.method_9226(() -> entry, false);
        }

        // Navigation Footer with clickable buttons
        class_5250 nav = class_2561.method_43470("§6----------------------------------------\n ");
        
        // Prev appears only after page 1 and Next only before the last page. Each carries a click
        // event holding the /reroll list command for the neighbouring page, so a click reruns this
        // method with page minus or plus one.
        if (page > 1) {
            class_5250 prevBtn = class_2561.method_43470("§e[<< Prev] ").method_27694(style -> 
                style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/reroll list " + (page - 1)))
            );
            nav.method_10852(prevBtn);
        }
        
        nav.method_10852(class_2561.method_43470("§7Page " + page + " of " + totalPages + " "));
        
        if (page < totalPages) {
            class_5250 nextBtn = class_2561.method_43470("§e[Next >>]").method_27694(style -> 
                style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/reroll list " + (page + 1)))
            );
            nav.method_10852(nextBtn);
        }

        source.method_9226(() -> nav, false);
        
        return 1;
    }

    /**
     * Resolves the query to one enchantment through LibrarianCore, then makes every villager in
     * the search area glow if its current offers sell an enchanted book holding that enchantment,
     * and records those villagers for later clearing.
     */
    private static int executeFind(CommandContext<class_2168> context, String query) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cThis command must be executed by a player."));
            return 0;
        }

        class_3218 level = source.method_9225();
        UUID playerUuid = player.method_5667();

        // Clearing runs before the query is checked, so even a query that matches nothing removes
        // the player's previous highlights.
        clearPreviousGlow(level, playerUuid);

        class_7225.class_7226<class_1887> registry = source.method_9211().method_30611().method_46762(class_7924.field_41265);

        // Delegate query parsing to LibrarianCore
        class_6880.class_6883<class_1887> matchedEnchantment = LibrarianCore.findEnchantmentHolder(registry.method_42017().toList(), query);

        if (matchedEnchantment == null) {
            source.method_9213(class_2561.method_43470("§cNo enchantment found matching: \"" + query + "\""));
            return 0;
        }

        String enchantName = matchedEnchantment.comp_349().comp_2686().getString();

        // Search radius: 96 blocks (roughly 6 chunks)
        class_238 searchBox = player.method_5829().method_1014(96.0);
        // Only villagers in the level the command ran in are scanned, inside a box built from the
        // player's bounding box with 96.0.
        List<class_1646> nearbyVillagers = level.method_18467(class_1646.class, searchBox);

        Set<UUID> newlyFoundVillagers = new HashSet<>();
        int count = 0;
        
        for (class_1646 villager : nearbyVillagers) {
            // Scan offers for an enchanted book carrying the matched enchantment
            boolean offersTargetBook = false;
            // The break in the innermost loop only leaves the enchantment loop; the check after it
            // stops scanning the remaining offers once one match is known.
            for (class_1914 offer : villager.method_8264()) {
                class_1799 result = offer.method_8250();
                // Only results matching class_1802.field_8598 are inspected, and a result without
                // the stored component read below is skipped.
                if (result.method_31574(class_1802.field_8598)) {
                    class_9304 stored = result.method_57824(class_9334.field_49643);
                    if (stored != null) {
                        for (class_6880<class_1887> enchHolder : stored.method_57534()) {
                            // A book counts if its holder equals the matched holder, or if the two
                            // holders' method_40230 values are equal, so a different holder object
                            // can still match.
                            if (enchHolder.equals(matchedEnchantment) || enchHolder.method_40230().equals(matchedEnchantment.method_40230())) {
                                offersTargetBook = true;
                                break;
                            }
                        }
                    }
                }
                if (offersTargetBook) break;
            }

            if (offersTargetBook) {
                // 600 ticks is the 30 seconds the chat message announces.
                villager.method_6092(new class_1293(class_1294.field_5912, 600, 0, false, false));
                newlyFoundVillagers.add(villager.method_5667());
                count++;
            }
        }
        
        // The set is stored only when it is non-empty, so a search with no hits leaves the player
        // with no map entry after the earlier clear.
        if (!newlyFoundVillagers.isEmpty()) {
            GLOWING_VILLAGERS_BY_PLAYER.put(playerUuid, newlyFoundVillagers);
            // finalCount copies count because count changes in the loop, and a lambda may only
            // capture effectively final locals.
            int finalCount = count;
            source.method_9226(() -> class_2561.method_43470("§aFound " + finalCount + " librarian(s) offering " + enchantName + "! Previous glow cleared; new ones glowing for 30s."), false);
        } else {
            source.method_9213(class_2561.method_43470("§cNo nearby librarians found offering " + enchantName + " (searched 96-block radius)."));
        }

        // Returns the number of villagers highlighted, which is 0 both when none match and on the
        // earlier error paths.
        return count;
    }

    /**
     * Computes a short "suggested type" keyword for a book.
     * Examples: soul_speed -> soul, sharpness -> shar, feather_falling -> feather.
     */
    private static String getSuggestedShortType(String path) {
        // Simple heuristic: take the first word/segment before an underscore
        int underscore = path.indexOf('_');
        // An underscore at index 0 is not treated as a split, so such a path falls through to the
        // length rule.
        if (underscore > 0) {
            return path.substring(0, underscore);
        }
        // If no underscore, just use the first few characters if it's long
        if (path.length() > 4) {
            // For paths without an underscore, mending (7 chars) gives mend, while luck (4 chars)
            // is returned whole because only lengths over 4 are cut.
            return path.substring(0, 4);
        }
        return path;
    }
}
