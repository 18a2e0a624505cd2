/*
 * Registers the /reroll command tree and carries out its subcommands: building a creative test
 * booth with a librarian, paging through the enchantment registry, and highlighting nearby
 * villagers whose trades include a chosen enchanted book. Brigadier routes each literal to one
 * static handler, and every handler reports back through the command source. find and clear share
 * the static per-player map of glowing villager UUIDs. find always clears the caller's earlier
 * highlights before it records new ones, so each player has at most one active highlight set.
 * Price lookups and name matching are handed to LibrarianCore.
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

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.phys.AABB;

public class LibrarianCommands {

    // Track glowing villagers per player so their effect can be removed later
    private static final Map<UUID, Set<UUID>> GLOWING_VILLAGERS_BY_PLAYER = new HashMap<>();

    /**
     * Builds the whole tree on one root literal, so the bare command, setup, list, clear and find
     * all share the /reroll prefix and each branch ends in its own executes handler.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare /reroll only prints usage text and returns 1. Every real action sits under one
        // of the child literals below.
        dispatcher.register(Commands.literal("reroll")
            .executes(ctx -> {
                ctx.getSource().sendSuccess(() -> Component.literal(
                    "§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."
                ), false);
                return 1;
            })
            .then(Commands.literal("setup")
                .executes(LibrarianCommands::executeSetup)
            )
            .then(Commands.literal("list")
                .executes(ctx -> executeList(ctx, 1))
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                    .executes(ctx -> executeList(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                )
            )
            .then(Commands.literal("clear")
                .executes(LibrarianCommands::executeClear)
            )
            .then(Commands.literal("find")
                .then(Commands.argument("enchantment", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> {
                        // Suggestions are read from the live enchantment registry on each request,
                        // so registry entries added by data packs also appear, offered by key path
                        // alone without the namespace.
                        var registry = ctx.getSource().getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                        return net.minecraft.commands.SharedSuggestionProvider.suggest(
                            registry.listElements().map(h -> h.key().identifier().getPath()),
                            builder);
                    })
                    .executes(ctx -> executeFind(ctx, StringArgumentType.getString(ctx, "enchantment")))
                )
            )
        );
    }

    /**
     * Requires a player in Creative mode and returns 0 for any other caller. It builds the booth
     * relative to the player's position and horizontal facing, so the same call gives a different
     * layout for each direction faced.
     */
    private static int executeSetup(CommandContext<CommandSourceStack> context) {
        var source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }
        if (!player.isCreative()) {
            source.sendFailure(Component.literal("§cThis command can only be used in Creative mode."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        BlockPos playerPos = player.blockPosition();
        Direction facing = player.getDirection();
        Direction opposite = facing.getOpposite();

        // Center booth 3 blocks in front of player
        BlockPos center = playerPos.relative(facing, 3);

        // Build 5x5 booth: stone floor, glass walls and roof, 3x3x3 air interior
        for (int dx = -2; dx <= 2; dx++) {
            // dy runs from -1 to 3. With dx and dz from -2 to 2 this fills a 5x5x5 cube: floor at
            // dy -1, roof at dy 3, and glass on the outer ring. Only dx and dz from -1 to 1 with
            // dy from 0 to 2 become air, which is the 3x3x3 interior.
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    // The floor test comes first, so the floor's edge blocks become stone rather
                    // than glass.
                    if (dy == -1) {
                        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (dx == -2 || dx == 2 || dz == -2 || dz == 2 || dy == 3) {
                        level.setBlock(pos, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
                    } else {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Place lectern inside
        BlockPos lecternPos = center.relative(opposite, 1);
        // opposite points back toward the player, so the lectern sits one block from the center on
        // the player's side and faces the player.
        level.setBlock(lecternPos, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, opposite), Block.UPDATE_ALL);

        // Place wall sign in the wall between the lectern and the player, facing the player
        BlockPos signPos = lecternPos.relative(opposite, 1);
        // The sign is two blocks from the center toward the player, which puts it in the glass
        // wall ring, so it replaces a glass block.
        level.setBlock(signPos, Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, opposite), Block.UPDATE_ALL);
        // Replaces the glass block directly above the sign with air.
        level.setBlock(signPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // The text is written only if the new block produced a sign block entity. setChanged and
        // sendBlockUpdated make sure the change is saved and sent to clients.
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity sb) {
            sb.setText(sb.getText(SignTextSlot.FRONT).asMutable().setLine(0, Component.literal("eff")).asImmutable(), SignTextSlot.FRONT);
            sb.setChanged();
            level.sendBlockUpdated(signPos, sb.getBlockState(), sb.getBlockState(), Block.UPDATE_ALL);
        }

        // Spawn a librarian in the center of the booth
        Villager villager = new Villager(EntityTypes.VILLAGER, level);
        // Adding 0.5 to x and z puts the villager in the middle of the center block rather than on
        // its corner.
        villager.setPos(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);

        var professionRegistry = level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION);
        Holder.Reference<VillagerProfession> librarianHolder = professionRegistry.getOrThrow(VillagerProfession.LIBRARIAN);
        // The profession is resolved through the level's registry, and lookupOrThrow and
        // getOrThrow throw if the entry is missing.
        villager.setVillagerData(villager.getVillagerData().withProfession(librarianHolder));

        // Assign the lectern as the villager's job site
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), lecternPos));
        // The entity is added only after its profession and job-site memory are set, so it enters
        // the world as a librarian already bound to this lectern.
        level.addFreshEntity(villager);

        // Give player 3 stacks of emeralds and 3 stacks of books
        for (int i = 0; i < 3; i++) {
            // Each pass gives one stack of each item, so three passes give 192 emeralds and 192
            // books in total.
            giveItem(player, new ItemStack(Items.EMERALD, 64));
            giveItem(player, new ItemStack(Items.BOOK, 64));
        }

        source.sendSuccess(() -> Component.literal("§aSetup complete! Spawned a librarian in a glass booth and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"), false);
        return 1;
    }

    /**
     * Anything addItem reports it could not store is dropped at the player, so no part of the gift
     * is lost when the inventory is full.
     */
    private static void giveItem(ServerPlayer player, ItemStack stack) {
        if (!player.addItem(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Returns the number of villagers whose glow was actually removed, which is also the command's
     * result value.
     */
    private static int executeClear(CommandContext<CommandSourceStack> context) {
        var source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        int removed = clearPreviousGlow(level, player.getUUID());

        source.sendSuccess(() -> Component.literal("§aRemoved glowing effect from " + removed + " previously highlighted villager(s)."), false);
        return removed;
    }

    /**
     * The player's entry is removed from the map before the loop, so it is gone even when none of
     * its villagers can be found. The count includes only UUIDs that still resolve to a living
     * entity, so despawned or unloaded villagers are skipped silently.
     */
    private static int clearPreviousGlow(ServerLevel level, UUID playerUuid) {
        Set<UUID> previous = GLOWING_VILLAGERS_BY_PLAYER.remove(playerUuid);
        int count = 0;
        if (previous != null) {
            for (UUID id : previous) {
                var entity = level.getEntityInAnyDimension(id);
                if (entity instanceof LivingEntity le) {
                    // Removes every glowing effect on the entity, not only the one find applied.
                    le.removeEffect(MobEffects.GLOWING);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Sorting by key path gives a stable order, so a page number shows the same entries between
     * calls as long as the registry does not change.
     */
    private static int executeList(CommandContext<CommandSourceStack> context, int requestedPage) {
        var source = context.getSource();
        var registry = source.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        // Collect all enchantments, sort alphabetically by key path
        List<Holder.Reference<Enchantment>> enchantments = registry.listElements()
            .sorted(Comparator.comparing(h -> h.key().identifier().getPath()))
            .toList();

        // The early return makes sure the page maths below always has at least one element to work
        // with.
        if (enchantments.isEmpty()) {
            source.sendFailure(Component.literal("§cNo enchantments found in registry."));
            return 0;
        }

        int pageSize = 7;
        // For example, 40 enchantments give ceil(40/7) = 6 pages. A request for page 9 is then
        // clamped to 6, and a request for page 0 or less is raised to 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) enchantments.size() / pageSize));
        int page = Math.min(Math.max(1, requestedPage), totalPages);

        source.sendSuccess(() -> Component.literal("§6========================================"), false);
        source.sendSuccess(() -> Component.literal("§6   Librarian Books §e(Page " + page + "/" + totalPages + ")"), false);
        source.sendSuccess(() -> Component.literal("§7   Write any of these keywords on a sign:"), false);
        source.sendSuccess(() -> Component.literal("§6========================================"), false);

        // On page 6 of 40, start is 35 and end is min(42, 40) = 40, so the last page shows 5
        // entries.
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, enchantments.size());

        for (int i = start; i < end; i++) {
            Holder.Reference<Enchantment> holder = enchantments.get(i);
            String path = holder.key().identifier().getPath();
            Enchantment ench = holder.value();
            int maxLevel = ench.getMaxLevel();
            String desc = ench.description().getString();
            // The cost shown is what LibrarianCore reports for the enchantment at its maximum
            // level.
            int lowestCost = LibrarianCore_forge.getLowestPrice(holder, maxLevel);
            String shortType = getSuggestedShortType(path);

            MutableComponent entry = Component.literal(" §e* Type: §f\"" + shortType + "\" §7(or \"" + path + "\") §8-> ")
                .append(Component.literal("§a" + desc + " " + maxLevel))
                .append(Component.literal(" §6[" + lowestCost + " Emeralds]"));

            // entry is a new local on each pass, so each lambda sends its own line.
            source.sendSuccess(() -> entry, false);
        }

        // Navigation buttons
        MutableComponent nav = Component.literal("§6----------------------------------------\n ");
        // Prev and Next appear only when such a page exists, and each runs /reroll list with the
        // next page number, which goes back through the same clamping.
        if (page > 1) {
            MutableComponent prevBtn = Component.literal("§e[<< Prev] ")
                .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/reroll list " + (page - 1))));
            nav.append(prevBtn);
        }
        nav.append(Component.literal("§7Page " + page + " of " + totalPages + " "));
        if (page < totalPages) {
            MutableComponent nextBtn = Component.literal("§e[Next >>]")
                .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/reroll list " + (page + 1))));
            nav.append(nextBtn);
        }

        source.sendSuccess(() -> nav, false);
        return 1;
    }

    /**
     * Returns the number of matching villagers, or 0 when the caller is not a player, nothing
     * matched the query, or no villager offers the book.
     */
    private static int executeFind(CommandContext<CommandSourceStack> context, String query) {
        var source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        UUID playerUuid = player.getUUID();

        // Clear previously highlighted villagers for this player
        clearPreviousGlow(level, playerUuid);

        var registry = source.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> matchedEnchantment = LibrarianCore_forge.findEnchantmentHolder(registry.listElements().toList(), query);

        // findEnchantmentHolder returns null when the text matches no registry entry.
        if (matchedEnchantment == null) {
            source.sendFailure(Component.literal("§cNo enchantment found matching: \"" + query + "\""));
            return 0;
        }

        String enchantName = matchedEnchantment.value().description().getString();
        // inflate grows the box by 96 blocks in every direction, so the search area is a box
        // around the player, not a sphere.
        AABB searchBox = player.getBoundingBox().inflate(96.0);
        List<Villager> nearbyVillagers = level.getEntitiesOfClass(Villager.class, searchBox);

        Set<UUID> newlyFoundVillagers = new HashSet<>();
        int count = 0;

        for (Villager v : nearbyVillagers) {
            boolean offersTargetBook = false;

            // Only enchanted-book results are checked, and a villager counts once any stored
            // enchantment matches. The loop stops at its first matching offer.
            for (MerchantOffer offer : v.getOffers()) {
                ItemStack result = offer.getResult();
                if (result.is(Items.ENCHANTED_BOOK)) {
                    ItemEnchantments stored = result.get(DataComponents.STORED_ENCHANTMENTS);
                    if (stored != null) {
                        for (Holder<Enchantment> enchHolder : stored.keySet()) {
                            // A match is accepted either when the holders are equal or when their
                            // registry keys are equal.
                            if (enchHolder.equals(matchedEnchantment) || enchHolder.unwrapKey().equals(matchedEnchantment.unwrapKey())) {
                                offersTargetBook = true;
                                break;
                            }
                        }
                    }
                }
                if (offersTargetBook) break;
            }

            if (offersTargetBook) {
                // 600 ticks is 30 seconds at the standard 20 ticks per second. The two false flags
                // make the effect non-ambient and hide its particles.
                v.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600, 0, false, false));
                newlyFoundVillagers.add(v.getUUID());
                count++;
            }
        }

        // The set is stored only when it is non-empty. A search with no results leaves the player
        // with no map entry, since the earlier clear already removed it.
        if (!newlyFoundVillagers.isEmpty()) {
            GLOWING_VILLAGERS_BY_PLAYER.put(playerUuid, newlyFoundVillagers);
            // count is copied into a final local because the lambda cannot capture the mutated
            // loop counter.
            int finalCount = count;
            source.sendSuccess(() -> Component.literal("§aFound " + finalCount + " librarian(s) offering " + enchantName + "! Previous glow cleared; new ones glowing for 30s."), false);
        } else {
            source.sendFailure(Component.literal("§cNo nearby librarians found offering " + enchantName + " (searched 96-block radius)."));
        }

        return count;
    }

    /**
     * Returns the text before the first underscore, so "fire_aspect" gives "fire". With no
     * underscore, paths longer than four characters are cut to four, so "sharpness" gives "shar".
     * An underscore at index 0 falls through to the length rule.
     */
    private static String getSuggestedShortType(String path) {
        int underscore = path.indexOf('_');
        if (underscore > 0) {
            return path.substring(0, underscore);
        } else if (path.length() > 4) {
            return path.substring(0, 4);
        }
        return path;
    }
}
