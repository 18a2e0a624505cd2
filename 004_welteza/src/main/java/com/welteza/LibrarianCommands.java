/*
 * Builds the "/reroll" command tree for preparing and searching villager trades. setup builds a
 * small enclosed booth in front of the player, spawns a villager bound to a workstation and a
 * labelled sign, and hands out emeralds and books. list pages through the enchantment registry,
 * showing short type names and prices from LibrarianCore. find puts a timed status effect on
 * nearby villagers that offer a book with the matched enchantment, and clear removes it. find and
 * clear share a static map from player UUID to the villagers last marked for that player, so each
 * find first undoes the previous one.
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
import net.minecraft.class_2378;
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
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class LibrarianCommands {

    // Tracks which villagers this specific player has made glow, separated by player UUID
    private static final Map<UUID, Set<UUID>> GLOWING_VILLAGERS_BY_PLAYER = new HashMap<>();

    /**
     * Every subcommand hangs off the single "reroll" literal; running it with no arguments only
     * sends the translated help text and returns 1.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("reroll")
                        .executes(context -> {
                            // The boolean false keeps this feedback from being broadcast to other
                            // operators.
                            context.getSource().method_9226(() -> class_2561.method_43471("text.librarian_filter.help"), false);
                            return 1;
                        })
                        // Setup Booth Command
                        .then(class_2170.method_9247("setup")
                                .requires(source -> source.method_43737() && source.method_44023() != null && source.method_44023().method_68878())
                                .executes(context -> executeSetup(context, "eff"))
                                .then(class_2170.method_9244("query", StringArgumentType.greedyString())
                                        .executes(context -> executeSetup(context, StringArgumentType.getString(context, "query")))
                                )
                        )
                        // List Command with Pagination
                        .then(class_2170.method_9247("list")
                                .executes(context -> executeList(context, 1))
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                        .executes(context -> executeList(context, IntegerArgumentType.getInteger(context, "page")))
                                )
                        )
                        // Clear Command
                        .then(class_2170.method_9247("clear")
                                .executes(LibrarianCommands::executeClear)
                        )
                        // Find Command
                        .then(class_2170.method_9247("find")
                                .then(class_2170.method_9244("enchantment", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> {
                                            // Suggestions are built fresh from the server's live
                                            // enchantment registry, so datapack entries appear
                                            // too; only the path part of each ID is offered,
                                            // without its namespace.
                                            class_2378<class_1887> registry = context.getSource().method_9211()
                                                    .method_30611()
                                                    .method_30530(class_7924.field_41265);
                                            return class_2172.method_9264(
                                                    registry.method_42017().map(h -> h.method_40237().method_29177().method_12832()),
                                                    builder
                                            );
                                        })
                                        .executes(context -> executeFind(context, StringArgumentType.getString(context, "enchantment")))
                                )
                        )
        );
    }

    private static int executeSetup(CommandContext<class_2168> context, String query) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            source.method_9213(class_2561.method_43471("text.librarian_filter.player_only"));
            return 0;
        }
        if (!player.method_68878()) {
            source.method_9213(class_2561.method_43471("text.librarian_filter.creative_only"));
            return 0;
        }

        // setupBooth places blocks and spawns the villager before any items are handed out.
        class_1646 villager = setupBooth(source, player, query);
        if (villager == null) return 0;

        // Each pass gives one 64-stack of each item, so three passes hand out 192 of each.
        for (int i = 0; i < 3; i++) {
            giveItem(player, new class_1799(class_1802.field_8687, 64)); // 192 Emeralds
            giveItem(player, new class_1799(class_1802.field_8529, 64)); // 192 Books
        }

        source.method_9226(() -> class_2561.method_43469("text.librarian_filter.setup_complete", query), false);
        return 1;
    }

    /**
     * Builds the booth around fixed offsets from the player's feet block along the facing
     * direction: the sign is at distance 1, the workstation at 2, the villager at 3 and the back
     * wall at 4. Returns the spawned villager.
     */
    private static class_1646 setupBooth(class_2168 source, class_3222 player, String signText) {
        class_3218 level = source.method_9225();
        class_2338 playerPos = player.method_24515();
        class_2350 facing = player.method_5735();
        class_2350 opposite = facing.method_10153();
        class_2350 left = facing.method_10160();
        class_2350 right = facing.method_10170();

        class_2338 workstationPos = playerPos.method_10079(facing, 2);
        class_2338 villagerPos = playerPos.method_10079(facing, 3);
        class_2338 backPos = playerPos.method_10079(facing, 4);

        // Floor: a 3x3 area one block below distances 2 to 4. A negative lat offsets along right
        // by a negative amount, which places those blocks on the left.
        for (int d = 2; d <= 4; d++) {
            for (int lat = -1; lat <= 1; lat++) {
                class_2338 floor = playerPos.method_10079(facing, d).method_10079(right, lat).method_10074();
                level.method_8652(floor, class_2246.field_10340.method_9564(), 3);
            }
        }

        // Ceiling: the same 3x3 footprint two blocks above foot level, leaving a two-block-high
        // space for the villager and workstation.
        for (int d = 2; d <= 4; d++) {
            for (int lat = -1; lat <= 1; lat++) {
                class_2338 ceiling = playerPos.method_10079(facing, d).method_10079(right, lat).method_10086(2);
                level.method_8652(ceiling, class_2246.field_10033.method_9564(), 3);
            }
        }

        // Back wall, two blocks high across all three columns at distance 4, closing the booth
        // behind the villager.
        for (int lat = -1; lat <= 1; lat++) {
            class_2338 b0 = backPos.method_10079(right, lat);
            class_2338 b1 = b0.method_10084();
            level.method_8652(b0, class_2246.field_10033.method_9564(), 3);
            level.method_8652(b1, class_2246.field_10033.method_9564(), 3);
        }

        // Side walls beside the villager cell, two high on each side; the cell and the block above
        // it are then overwritten so any existing block there cannot trap the spawned villager.
        level.method_8652(villagerPos.method_10093(left), class_2246.field_10033.method_9564(), 3);
        level.method_8652(villagerPos.method_10093(left).method_10084(), class_2246.field_10033.method_9564(), 3);
        level.method_8652(villagerPos.method_10093(right), class_2246.field_10033.method_9564(), 3);
        level.method_8652(villagerPos.method_10093(right).method_10084(), class_2246.field_10033.method_9564(), 3);
        level.method_8652(villagerPos, class_2246.field_10124.method_9564(), 3);
        level.method_8652(villagerPos.method_10084(), class_2246.field_10124.method_9564(), 3);

        // Matching side walls beside the workstation. Together with the back wall and ceiling,
        // this leaves the booth open only toward the player.
        level.method_8652(workstationPos.method_10093(left), class_2246.field_10033.method_9564(), 3);
        level.method_8652(workstationPos.method_10093(left).method_10084(), class_2246.field_10033.method_9564(), 3);
        level.method_8652(workstationPos.method_10093(right), class_2246.field_10033.method_9564(), 3);
        level.method_8652(workstationPos.method_10093(right).method_10084(), class_2246.field_10033.method_9564(), 3);

        // The workstation is oriented toward the player by setting its facing property to the
        // opposite of the player's facing. Flag 3 notifies neighbours and sends the change to
        // clients, as with every placement here.
        level.method_8652(workstationPos, class_2246.field_16330.method_9564().method_11657(class_3715.field_16404, opposite), 3);
        level.method_8652(workstationPos.method_10084(), class_2246.field_10124.method_9564(), 3);

        // One step back toward the player puts the sign at distance 1, in front of the
        // workstation.
        class_2338 signPos = workstationPos.method_10079(opposite, 1);

        level.method_8652(signPos, class_2246.field_10187.method_9564().method_11657(class_2551.field_11726, opposite), 3);
        level.method_8652(signPos.method_10084(), class_2246.field_10124.method_9564(), 3);

        if (level.method_8321(signPos) instanceof class_2625 signEntity) {
            signEntity.method_49840(signEntity.method_49843(true).method_49857(0, class_2561.method_43470(signText)), true);
            signEntity.method_5431();
            level.method_8413(signPos, signEntity.method_11010(), signEntity.method_11010(), 3);
        }

        class_1646 villager = new class_1646(class_1299.field_6077, level);
        // Adding 0.5 to x and z centres the villager in its block; y stays the block's bottom.
        villager.method_5814(villagerPos.method_10263() + 0.5, villagerPos.method_10264(), villagerPos.method_10260() + 0.5);
        // Body and head yaw both come from the opposite direction, so the villager starts out
        // facing the player.
        villager.method_36456(opposite.method_10144());
        villager.method_5847(opposite.method_10144());

        class_6880.class_6883<class_3852> professionHolder = level.method_30349()
                .method_30530(class_7924.field_41234)
                .method_46747(class_3852.field_17060);
        // The profession comes from a holder looked up in the live registry and is applied through
        // the villager's data copy.
        villager.method_7195(villager.method_7231().method_16921(professionHolder));

        // Records the workstation position, paired with the level's dimension key, under a memory
        // key on the villager. This is done before spawning, so the villager is already linked
        // when it joins the level.
        villager.method_18868().method_18878(
                class_4140.field_18439,
                class_4208.method_19443(level.method_27983(), workstationPos)
        );

        level.method_8649(villager);
        return villager;
    }

    /**
     * Tries the inventory first. If the stack does not fit, whatever remains of it is dropped at
     * the player.
     */
    private static void giveItem(class_3222 player, class_1799 stack) {
        if (!player.method_7270(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Returns the number of entities cleared, so an empty clear yields a result of 0.
     */
    private static int executeClear(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cThis command must be executed by a player."));
            return 0;
        }

        class_3218 level = source.method_9225();
        int removed = clearPreviousGlow(level, player.method_5667());

        source.method_9226(() -> class_2561.method_43470(
                "§aRemoved glowing effect from " + removed + " previously highlighted villager(s)."
        ), false);

        return removed;
    }

    /**
     * The player's entry is removed up front, so the record is gone even when none of its entities
     * can be reached. Only UUIDs that resolve to a loaded living entity are counted. For example,
     * three stored villagers with one unloaded returns 2, and that one keeps its effect until it
     * expires.
     */
    private static int clearPreviousGlow(class_3218 level, UUID playerUuid) {
        Set<UUID> previous = GLOWING_VILLAGERS_BY_PLAYER.remove(playerUuid);
        int count = 0;

        if (previous != null) {
            for (UUID id : previous) {
                class_1297 entity = level.method_73284(id);
                if (entity instanceof class_1309 living) {
                    living.method_6016(class_1294.field_5912);
                    count++;
                }
            }
        }
        return count;
    }

    // Paginated list (7 items per page)
    private static int executeList(CommandContext<class_2168> context, int requestedPage) {
        class_2168 source = context.getSource();
        class_2378<class_1887> registry = source.method_9211().method_30611().method_30530(class_7924.field_41265);
        // Holders are sorted by ID path so the page contents stay stable between calls.
        List<class_6880.class_6883<class_1887>> enchantments = registry.method_42017()
                .sorted(Comparator.comparing(h -> h.method_40237().method_29177().method_12832()))
                .toList();

        if (enchantments.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cNo enchantments found in registry."));
            return 0;
        }

        int pageSize = 7;
        // Example: 43 entries give ceil(43/7) = 7 pages. A request for page 10 clamps to 7, so
        // startIndex is 42 and endIndex is min(49, 43) = 43, showing a single entry.
        int totalPages = (int) Math.ceil((double) enchantments.size() / pageSize);
        int page = Math.max(1, Math.min(requestedPage, totalPages));
        int startIndex = (page - 1) * pageSize;
        int endIndex = Math.min(startIndex + pageSize, enchantments.size());

        source.method_9226(() -> class_2561.method_43470("§6=== Librarian Filter: Available Enchantments (Page " + page + "/" + totalPages + ") ==="), false);

        for (int i = startIndex; i < endIndex; i++) {
            class_6880.class_6883<class_1887> holder = enchantments.get(i);
            String path = holder.method_40237().method_29177().method_12832();
            class_1887 ench = holder.comp_349();

            int maxLevel = ench.method_8183();
            String desc = ench.comp_2686().getString();
            // The price shown is LibrarianCore's lowest price for the enchantment at its maximum
            // level.
            int lowestCost = LibrarianCore.getLowestPrice(holder, maxLevel);

            String shortType = getSuggestedShortType(path);

            class_5250 entry = class_2561.method_43470(" §e* Type: §f\"" + shortType + "\" §7(or \"" + path + "\") §8-> ")
                    .method_10852(class_2561.method_43470("§a" + desc + " " + maxLevel))
                    .method_10852(class_2561.method_43470(" §6[" + lowestCost + " Emeralds]"));

            // entry is effectively final per iteration, which is why the lambda can capture it.
            source.method_9226(() -> entry, false);
        }

        // Navigation row with clickable page buttons
        class_5250 nav = class_2561.method_43470("§6----------------------------------------\n ");
        // Prev and Next are only added when a neighbouring page exists. Each carries a click
        // action with the list command for that page.
        if (page > 1) {
            class_5250 prevBtn = class_2561.method_43470("§e[<< Prev] ")
                    .method_27694(style -> style.method_10958(new class_2558.class_10609("/reroll list " + (page - 1))));
            nav.method_10852(prevBtn);
        }
        nav.method_10852(class_2561.method_43470("§7Page " + page + " of " + totalPages + " "));
        if (page < totalPages) {
            class_5250 nextBtn = class_2561.method_43470("§e[Next >>]")
                    .method_27694(style -> style.method_10958(new class_2558.class_10609("/reroll list " + (page + 1))));
            nav.method_10852(nextBtn);
        }

        source.method_9226(() -> nav, false);
        return 1;
    }

    /**
     * Searches only villagers near the player. The previous marks are cleared before the query is
     * resolved, so a failed lookup still leaves nothing marked from the last search.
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

        clearPreviousGlow(level, playerUuid);

        class_2378<class_1887> registry = source.method_9211()
                .method_30611()
                .method_30530(class_7924.field_41265);

        // Matching of the free-text query against the registry holders is left to LibrarianCore; a
        // null result means no match.
        class_6880.class_6883<class_1887> matchedEnchantment =
                LibrarianCore.findEnchantmentHolder(registry.method_42017().toList(), query);

        if (matchedEnchantment == null) {
            source.method_9213(class_2561.method_43470("§cNo enchantment found matching: \"" + query + "\""));
            return 0;
        }

        String enchantName = matchedEnchantment.comp_349().comp_2686().getString();
        // The area is the player's bounding box grown by 96 in every direction, so the search
        // covers a box rather than a sphere.
        class_238 searchBox = player.method_5829().method_1014(96.0);
        List<class_1646> nearbyVillagers = level.method_18467(class_1646.class, searchBox);

        Set<UUID> newlyFoundVillagers = new HashSet<>();
        int count = 0;

        for (class_1646 villager : nearbyVillagers) {
            boolean offersTargetBook = false;

            // Only offers whose result is the book item checked here and that carry stored
            // enchantments are inspected. A match is accepted by holder equality or by an equal
            // registry key, so differing holder instances for the same enchantment still match.
            for (class_1914 offer : villager.method_8264()) {
                class_1799 result = offer.method_8250();
                if (result.method_31574(class_1802.field_8598)) {
                    class_9304 stored = result.method_58694(class_9334.field_49643);
                    if (stored != null) {
                        for (class_6880<class_1887> enchHolder : stored.method_57534()) {
                            if (enchHolder.equals(matchedEnchantment) || enchHolder.method_40230().equals(matchedEnchantment.method_40230())) {
                                offersTargetBook = true;
                                break;
                            }
                        }
                    }
                }
                // Stops scanning this villager's offers once one match is found.
                if (offersTargetBook) break;
            }

            if (offersTargetBook) {
                // 600 ticks is 30 seconds at 20 ticks per second, matching the message below.
                // Amplifier 0, with the two false flags making the effect non-ambient and without
                // particles.
                villager.method_6092(new class_1293(class_1294.field_5912, 600, 0, false, false));
                newlyFoundVillagers.add(villager.method_5667());
                count++;
            }
        }

        // The map entry is replaced only when something matched. Otherwise the entry removed by
        // clearPreviousGlow stays absent.
        if (!newlyFoundVillagers.isEmpty()) {
            GLOWING_VILLAGERS_BY_PLAYER.put(playerUuid, newlyFoundVillagers);
            // count is reassigned in the loop, so it is copied into an effectively final local for
            // the lambda.
            int finalCount = count;
            source.method_9226(() -> class_2561.method_43470("§aFound " + finalCount + " librarian(s) offering " + enchantName + "! Previous glow cleared; new ones glowing for 30s."), false);
        } else {
            source.method_9213(class_2561.method_43470("§cNo nearby librarians found offering " + enchantName + " (searched 96-block radius)."));
        }

        return count;
    }

    /**
     * Cuts the path at the first underscore, or else takes up to four characters. "fire_aspect"
     * becomes "fire" and "sharpness" becomes "shar", while "luck" stays "luck". A leading
     * underscore, as in "_x", fails the greater-than-zero test and falls through to the length
     * rule, returning "_x".
     */
    private static String getSuggestedShortType(String path) {
        int underscore = path.indexOf('_');
        if (underscore > 0) return path.substring(0, underscore);
        return path.length() > 4 ? path.substring(0, 4) : path;
    }
}
