/*
 * Registers the /reroll command tree and carries out its four subcommands against the server
 * world. The setup subcommand builds a test booth: a glass booth with a lectern, a sign reading
 * "eff" and a villager bound to the lectern, and it gives the player emeralds and books. The list
 * subcommand pages through the sorted enchantment registry, showing each enchantment's short sign
 * keyword and the price from LibrarianCore. The find subcommand scans nearby villagers' trades for
 * a matching enchanted book and makes matches glow for the caller. The static map remembers each
 * player's last highlighted villagers so that a later find or clear can remove that glow.
 */
package com.welteza;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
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
    /**
     * Maps a player's UUID to the UUIDs of the villagers made to glow by that player's last
     * successful find. executeFind writes an entry only when it found at least one match, and
     * clearPreviousGlow removes the entry rather than reading it, so each set is cleared at most
     * once. The map is static and unsynchronized, so all players and worlds share it.
     */
    private static final Map<UUID, Set<UUID>> GLOWING_VILLAGERS_BY_PLAYER = new HashMap<>();

    /**
     * Builds the command tree: bare /reroll prints a help line, and setup, clear, list with an
     * optional page and find with an enchantment are the branches. IntegerArgumentType.integer(1)
     * rejects pages below 1 during parsing, while executeList itself clamps pages above the last
     * one.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("reroll")
            .executes(context -> {
                context.getSource().method_9226(() -> class_2561.method_43470("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."), false);
                return 1;
            })
            .then(class_2170.method_9247("setup").executes(LibrarianCommands::executeSetup))
            .then(class_2170.method_9247("list")
                .executes(context -> executeList(context, 1))
                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                    .executes(context -> executeList(context, IntegerArgumentType.getInteger(context, "page")))
                )
            )
            .then(class_2170.method_9247("clear").executes(LibrarianCommands::executeClear))
            .then(class_2170.method_9247("find")
                .then(class_2170.method_9244("enchantment", StringArgumentType.greedyString())
                    .suggests((context, builder) -> {
                        // Tab completion offers only the path of each enchantment key, without its
                        // namespace. The greedy string argument takes the rest of the input,
                        // spaces included, and passes it to LibrarianCore.findEnchantmentHolder,
                        // which does the actual matching.
                        class_2378<class_1887> registry = context.getSource().method_9211().method_30611().method_30530(class_7924.field_41265);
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

    /**
     * Runs only for a player in creative mode; any other sender gets an error and result 0. The
     * steps run in order because each position comes from the one before it: booth center, then
     * lectern, then sign. The villager's job memory also points at the lectern's position.
     */
    private static int executeSetup(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cThis command must be executed by a player."));
            return 0;
        }
        if (!player.method_68878()) {
            source.method_9213(class_2561.method_43470("§cThis command can only be used in Creative mode."));
            return 0;
        }

        class_3218 level = source.method_9225();
        class_2338 playerPos = player.method_24515();
        class_2350 facing = player.method_5735();
        class_2350 opposite = facing.method_10153();

        // 1. Build a 5x5x5 glass booth in front of the player
        class_2338 center = playerPos.method_10079(facing, 3);
        // dx and dz run from -2 to 2 and dy from -1 to 3, giving a 5x5x5 block of 125 positions.
        // The center lies 3 blocks ahead of the player, so the near wall is 1 block ahead. The
        // interior is the 3x3x3 space from dy 0 to 2, and every position is overwritten regardless
        // of what stood there.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    if (dy == -1) {
                        // Floor
                        level.method_8652(pos, class_2246.field_10340.method_9564(), 3);
                    } else if (dx == -2 || dx == 2 || dz == -2 || dz == 2 || dy == 3) {
                        // Glass walls and roof
                        level.method_8652(pos, class_2246.field_10033.method_9564(), 3);
                    } else {
                        // Interior air
                        level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }

        // 2. Place a lectern in the booth facing the player
        class_2338 lecternPos = center.method_10079(opposite, 1);
        // The lectern sits one block toward the player from the center. Its direction property is
        // set to the opposite of the player's facing, so it faces back toward the player.
        level.method_8652(lecternPos, class_2246.field_16330.method_9564().method_11657(class_3715.field_16404, opposite), 3);

        // 3. Place a sign next to the lectern with the filter keyword "eff"
        class_2338 signPos = lecternPos.method_10079(opposite, 1);
        // The sign is two blocks toward the player from the center, which puts it in the near
        // wall. It replaces a glass block there, and the next line also replaces the glass above
        // it with air.
        level.method_8652(signPos, class_2246.field_10187.method_9564().method_11657(class_2551.field_11726, opposite), 3);
        level.method_8652(signPos.method_10084(), class_2246.field_10124.method_9564(), 3); // clear block above sign if any
        if (level.method_8321(signPos) instanceof class_2625 signEntity) {
            signEntity.method_49840(signEntity.method_49853().method_49857(0, class_2561.method_43470("eff")), true);
            signEntity.method_5431();
            // Notify clients
            level.method_8413(signPos, signEntity.method_11010(), signEntity.method_11010(), 3);
        }

        // 4. Spawn a librarian villager inside the booth, bound to the lectern
        class_1646 villager = new class_1646(class_1299.field_6077, level);
        // Adding 0.5 to x and z centers the villager in the block. The y stays at the center's
        // level, so it stands on the floor placed at dy -1.
        villager.method_5814(center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5);
        // Looks up the profession holder through the world's registry and applies it to the
        // villager's existing data. Then the lectern's world and position are stored in the
        // villager's memory before the entity is added to the world.
        var professionHolder = level.method_30349().method_30530(class_7924.field_41234).method_46747(class_3852.field_17060);
        villager.method_7195(villager.method_7231().method_16921(professionHolder));
        villager.method_18868().method_18878(class_4140.field_18439, class_4208.method_19443(level.method_27983(), lecternPos));
        level.method_8649(villager);

        // 5. Give the player three stacks each of emeralds and books
        for (int i = 0; i < 3; i++) {
            // Three rounds of 64 give 192 of each item.
            giveItem(player, new class_1799(class_1802.field_8687, 64));
            giveItem(player, new class_1799(class_1802.field_8529, 64));
        }

        source.method_9226(() -> class_2561.method_43470("§aSetup complete! Spawned a librarian in a glass booth and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"), false);
        return 1;
    }

    /**
     * Tries to put the stack into the inventory. When that call reports failure, the stack is
     * dropped at the player instead.
     */
    private static void giveItem(class_3222 player, class_1799 stack) {
        if (!player.method_7270(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Returns the number of villagers whose glow was removed, so a player with nothing stored gets
     * 0 and the message reports 0.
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
        source.method_9226(() -> class_2561.method_43470("§aRemoved glowing effect from " + removed + " previously highlighted villager(s)."), false);
        return removed;
    }

    /**
     * Returns how many stored villagers were found and had their glow removed. A UUID counts only
     * if it resolves in this level to a living entity. If the lookup finds nothing, the instanceof
     * test fails, so that UUID is skipped and left uncounted. The player's entry is dropped either
     * way.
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

    /**
     * Sorts the enchantments by key path and shows 7 per page. For example, 43 enchantments give
     * ceil(43/7) = 7 pages. A request for page 9 is clamped to 7, which shows only index 42, and a
     * request for page 2 shows indices 7 to 13.
     */
    private static int executeList(CommandContext<class_2168> context, int requestedPage) {
        class_2168 source = context.getSource();
        class_2378<class_1887> registry = source.method_9211().method_30611().method_30530(class_7924.field_41265);

        List<class_6880.class_6883<class_1887>> enchantments = registry.method_42017()
            .sorted(java.util.Comparator.comparing(h -> h.method_40237().method_29177().method_12832()))
            .toList();

        if (enchantments.isEmpty()) {
            source.method_9213(class_2561.method_43470("§cNo enchantments found in registry."));
            return 0;
        }

        int pageSize = 7;
        int totalPages = Math.max(1, (int) Math.ceil((double) enchantments.size() / pageSize));
        int page = Math.min(Math.max(1, requestedPage), totalPages);

        source.method_9226(() -> class_2561.method_43470("§6========================================"), false);
        source.method_9226(() -> class_2561.method_43470("§6   Librarian Books §e(Page " + page + "/" + totalPages + ")"), false);
        source.method_9226(() -> class_2561.method_43470("§7   Write any of these keywords on a sign:"), false);
        source.method_9226(() -> class_2561.method_43470("§6========================================"), false);

        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, enchantments.size());
        for (int i = start; i < end; i++) {
            class_6880.class_6883<class_1887> holder = enchantments.get(i);
            String path = holder.method_40237().method_29177().method_12832();
            class_1887 ench = holder.comp_349();
            int maxLevel = ench.method_8183();
            String desc = ench.comp_2686().getString();

            // The price shown is LibrarianCore's lowest price for the enchantment at its maximum
            // level. The keyword is the shortened form from getSuggestedShortType, shown next to
            // the full path.
            int lowestCost = LibrarianCore.getLowestPrice(holder, maxLevel);
            String shortType = getSuggestedShortType(path);
            class_5250 entry = class_2561.method_43470(" §e* Type: §f\"" + shortType + "\" §7(or \"" + path + "\") §8-> ")
                .method_10852(class_2561.method_43470("§a" + desc + " " + maxLevel))
                .method_10852(class_2561.method_43470(" §6[" + lowestCost + " Emeralds]"));
            source.method_9226(() -> entry, false);
        }

        // The navigation line holds clickable buttons that run /reroll list with the neighbouring
        // page number. The previous button appears only after page 1, and the next button only
        // before the last page.
        class_5250 nav = class_2561.method_43470("§6----------------------------------------\n ");
        if (page > 1) {
            class_5250 prevBtn = class_2561.method_43470("§e[<< Prev] ").method_27694(style -> style.method_10958(new class_2558.class_10609("/reroll list " + (page - 1))));
            nav.method_10852(prevBtn);
        }
        nav.method_10852(class_2561.method_43470("§7Page " + page + " of " + totalPages + " "));
        if (page < totalPages) {
            class_5250 nextBtn = class_2561.method_43470("§e[Next >>]").method_27694(style -> style.method_10958(new class_2558.class_10609("/reroll list " + (page + 1))));
            nav.method_10852(nextBtn);
        }
        source.method_9226(() -> nav, false);
        return 1;
    }

    /**
     * Clears the caller's previous glow first, even when the query then fails to match, so an
     * unknown name or an empty search still removes the old highlights. The method returns the
     * number of villagers made to glow.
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

        // Clear previous highlights
        clearPreviousGlow(level, playerUuid);

        // Resolve enchantment holder
        class_2378<class_1887> registry = source.method_9211().method_30611().method_30530(class_7924.field_41265);
        class_6880.class_6883<class_1887> matchedEnchantment = LibrarianCore.findEnchantmentHolder(registry.method_42017().toList(), query);

        if (matchedEnchantment == null) {
            source.method_9213(class_2561.method_43470("§cNo enchantment found matching: \"" + query + "\""));
            return 0;
        }

        String enchantName = matchedEnchantment.comp_349().comp_2686().getString();

        // Search villagers within 96 blocks of the player
        class_238 searchBox = player.method_5829().method_1014(96.0);
        // The search area is the player's bounding box grown by 96 blocks on every axis. That
        // makes it a box rather than a sphere, and every villager inside it is checked, whatever
        // its profession.
        List<class_1646> nearbyVillagers = level.method_18467(class_1646.class, searchBox);

        Set<UUID> newlyFoundVillagers = new java.util.HashSet<>();
        int count = 0;

        for (class_1646 villager : nearbyVillagers) {
            boolean offersTargetBook = false;

            // Check if the villager's trades contain an enchanted book with this specific enchantment
            for (class_1914 offer : villager.method_8264()) {
                class_1799 result = offer.method_8250();
                if (result.method_31574(class_1802.field_8598)) {
                    // Check enchantments on the book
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
                if (offersTargetBook) {
                    break;
                }
            }

            if (offersTargetBook) {
                // Apply glowing effect for 30 seconds (600 ticks)
                villager.method_6092(new class_1293(class_1294.field_5912, 600, 0, false, false));
                newlyFoundVillagers.add(villager.method_5667());
                count++;
            }
        }

        // An entry is stored only when something matched. After an empty search the player
        // therefore has no entry, because the earlier one was already removed above.
        if (!newlyFoundVillagers.isEmpty()) {
            GLOWING_VILLAGERS_BY_PLAYER.put(playerUuid, newlyFoundVillagers);
            int finalCount = count;
            source.method_9226(() -> class_2561.method_43470("§aFound " + finalCount + " librarian(s) offering " + enchantName + "! Previous glow cleared; new ones glowing for 30s."), false);
        } else {
            source.method_9213(class_2561.method_43470("§cNo nearby librarians found offering " + enchantName + " (searched 96-block radius)."));
        }

        return count;
    }

    /**
     * Takes the text before the first underscore, for example "fire_aspect" becomes "fire".
     * Without an underscore it takes the first four characters, so "efficiency" becomes "effi" and
     * "lure" stays "lure". A leading underscore gives index 0, which fails the > 0 test, so such a
     * path falls through to the four-character rule.
     */
    private static String getSuggestedShortType(String path) {
        int underscore = path.indexOf('_');
        if (underscore > 0) {
            return path.substring(0, underscore);
        }
        if (path.length() > 4) {
            return path.substring(0, 4);
        }
        return path;
    }
}
