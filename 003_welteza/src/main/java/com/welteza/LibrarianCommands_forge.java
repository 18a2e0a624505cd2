/*
 * Registers a /reroll command tree on a Brigadier dispatcher and handles each branch. The bare
 * command prints help. "setup" builds a creative-mode test booth with a lectern, a sign, a
 * librarian and starter items. "list" pages through the enchantment registry sorted by path, with
 * a price from LibrarianCore_forge.getLowestPrice. "find" resolves a query to an enchantment,
 * makes nearby villagers whose offers include that book glow, and records their UUIDs per player
 * so that the next "find" or "clear" can remove the glow first.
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
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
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

/**
 * Registers and handles all Minecraft chat/slash commands for the Librarian Filter mod.
 */
public class LibrarianCommands_forge {

    // Tracks active glowing effects per player so they can be cleared when searching again.
    private static final Map<UUID, Set<UUID>> GLOWING_VILLAGERS_BY_PLAYER = new HashMap<>();

    /**
     * Populates and registers the 'reroll' command branch and its sub-commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand hangs off the "reroll" literal. The page argument has a minimum of 1,
        // so Brigadier rejects 0 or negative pages before executeList runs. The greedy string lets
        // a find query contain spaces because it takes the rest of the input.
        dispatcher.register(Commands.literal("reroll")
            .executes(context -> {
                // The false argument keeps this feedback from being broadcast to other operators;
                // the same applies to every sendSuccess call below.
                context.getSource().sendSuccess(() -> Component.literal("§a[Librarian Filter] Use §e/reroll list§a to view supported book formats, §e/reroll find <enchantment>§a to locate offering villagers, §e/reroll setup§a to spawn a test booth (creative only), or §e/reroll clear§a to remove glow."), false);
                return 1;
            })
            .then(Commands.literal("setup")
                .executes(LibrarianCommands_forge::executeSetup))
            .then(Commands.literal("list")
                .executes(context -> executeList(context, 1))
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                    .executes(context -> executeList(context, IntegerArgumentType.getInteger(context, "page")))))
            .then(Commands.literal("clear")
                .executes(LibrarianCommands_forge::executeClear))
            .then(Commands.literal("find")
                .then(Commands.argument("enchantment", StringArgumentType.greedyString())
                    .suggests((context, builder) -> {
                        // lookupOrThrow throws instead of returning null if the enchantment
                        // registry is missing.
                        net.minecraft.core.Registry<Enchantment> registry = context.getSource().getServer()
                                .registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                        // Only the path of each key is suggested, without its namespace, and
                        // suggest filters these against what has been typed so far.
                        return SharedSuggestionProvider.suggest(
                                registry.listElements().map(h -> h.key().identifier().getPath()),
                                builder);
                    })
                    .executes(context -> executeFind(
                            context, StringArgumentType.getString(context, "enchantment")))))
        );
    }

    /**
     * Handler for setting up a testing booth in Creative mode.
     */
    private static int executeSetup(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        var player = source.getPlayer();
        // getPlayer is null when the source is not a player, such as the console or a command
        // block; returning 0 reports the command as failed.
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }

        // The booth overwrites blocks in the world, so it is limited to creative players.
        if (!player.isCreative()) {
            source.sendFailure(Component.literal("§cThis command can only be used in Creative mode."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        BlockPos playerPos = player.blockPosition();
        // getDirection gives a horizontal facing, so moving along it keeps the booth at the
        // player's foot level.
        net.minecraft.core.Direction facing = player.getDirection();
        net.minecraft.core.Direction opposite = facing.getOpposite();

        // Target a position 3 blocks in front of the player
        BlockPos center = playerPos.relative(facing, 3);

        // 1. Build a simple 5x5 glass booth on a stone floor
        for (int dx = -2; dx <= 2; dx++) {
            // dy runs from -1 to 3, giving five layers: a stone floor at -1, three interior layers
            // from 0 to 2, and a glass roof at 3. Any existing blocks in the 3x3x3 interior are
            // replaced with air.
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (dy == -1) {
                        // Floor: stone
                        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (dx == -2 || dx == 2 || dz == -2 || dz == 2 || dy == 3) {
                        // Walls and roof: glass
                        level.setBlock(pos, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
                    } else {
                        // Interior: air
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // 2. Place the Lectern
        BlockPos lecternPos = center.relative(opposite, 1);
        // Placed one block back toward the player from the center and facing the player. For
        // example, with the player at 0 along the facing axis, the center is at 3 and the lectern
        // at 2.
        level.setBlock(lecternPos, Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, opposite), Block.UPDATE_ALL);

        // 3. Place a Sign on the wall behind the lectern, facing outwards
        BlockPos signPos = lecternPos.relative(opposite, 1);
        // Continuing that example, the sign lands at 1, which is the booth's near glass wall
        // (center minus 2). It replaces that glass block and faces the player.
        level.setBlock(signPos, Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, opposite), Block.UPDATE_ALL);

        // Clear the block above the sign
        level.setBlock(signPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // Perform write operations directly on the sign block entity
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity signEntity) {
            signEntity.setText(signEntity.getText(SignTextSlot.FRONT).asMutable().setLine(0, Component.literal("eff")).asImmutable(), SignTextSlot.FRONT);
            signEntity.setChanged(); // Mark changed so changes persist and are broadcast to client
            // Send a block update so clients see the new sign text
            level.sendBlockUpdated(signPos, signEntity.getBlockState(), signEntity.getBlockState(), Block.UPDATE_ALL);
        }

        // 4. Spawn a Librarian right at the center
        Villager villager = new Villager(EntityTypes.VILLAGER, level);
        // Adding 0.5 centers the villager on the block. The Y value is the center's own layer,
        // which sits directly on the floor placed at dy = -1.
        villager.setPos(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        
        // getOrThrow throws if the librarian profession is not registered.
        Holder.Reference<VillagerProfession> professionHolder = level.registryAccess()
                .lookupOrThrow(Registries.VILLAGER_PROFESSION)
                .getOrThrow(VillagerProfession.LIBRARIAN);
        // withProfession returns new villager data, so it must be passed back to setVillagerData
        // to take effect.
        villager.setVillagerData(villager.getVillagerData().withProfession(professionHolder));

        // Writes the lectern's position in this dimension into the villager's job-site memory
        // before spawning, so the brain starts with that lectern as its workstation.
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), lecternPos));

        level.addFreshEntity(villager);

        // 5. Give 3 stacks of 64 Emeralds and 3 stacks of 64 Books
        for (int i = 0; i < 3; i++) {
            // Each of the three iterations gives one stack of each item, for three stacks of
            // emeralds and three of books in total.
            giveItem(player, new ItemStack(Items.EMERALD, 64));
            giveItem(player, new ItemStack(Items.BOOK, 64));
        }

        source.sendSuccess(() -> Component.literal("§aSetup complete! Spawned a librarian in a glass booth and gave 3 stacks of emeralds and books. Right-click the lectern to test rerolling!"), false);

        return 1;
    }

    private static void giveItem(ServerPlayer player, ItemStack stack) {
        // addItem returns false when the stack did not fit; that same stack object is then dropped
        // at the player, computed on the server only.
        if (!player.addItem(stack)) {
            // Inventory full, drop the stack instead
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Handler for removing active glow effects from previously spotted villagers.
     */
    private static int executeClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        var player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }
        
        ServerLevel level = source.getLevel();
        // Counts villagers whose glow was cleared, and that number also becomes the command's
        // result, so it is 0 when nothing was tracked.
        int removed = clearPreviousGlow(level, player.getUUID());
        source.sendSuccess(() -> Component.literal("§aRemoved glowing effect from " + removed + " previously highlighted villager(s)."), false);
        return removed;
    }

    /**
     * Helper to clear any existing glow effect on villagers previously highlighted for this player.
     */
    private static int clearPreviousGlow(ServerLevel level, UUID playerUuid) {
        // remove both reads and detaches the player's set, so calling this twice in a row returns
        // 0 the second time.
        Set<UUID> previous = GLOWING_VILLAGERS_BY_PLAYER.remove(playerUuid);
        int count = 0;
        if (previous != null) {
            for (UUID id : previous) {
                // Look up entity across all active dimensions to ensure correct clearing
                Entity entity = level.getEntityInAnyDimension(id);
                // Entities that are unloaded, gone, or not living are skipped and not counted. A
                // living entity is counted even if its 30-second glow has already run out.
                if (entity instanceof LivingEntity living) {
                    living.removeEffect(MobEffects.GLOWING);
                    count++;
                }
            }
        }
        // Returns 0 when the player had no recorded set.
        return count;
    }

    /**
     * Handler that lists all registered enchantments sorted alphabetically in paginated sets.
     */
    private static int executeList(CommandContext<CommandSourceStack> context, int requestedPage) {
        CommandSourceStack source = context.getSource();
        net.minecraft.core.Registry<Enchantment> registry = source.getServer().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);

        // Sort alphabetically by registry path
        List<Holder.Reference<Enchantment>> enchantments = registry.listElements()
                .sorted(Comparator.comparing(h -> h.key().identifier().getPath()))
                .toList();

        // With an empty registry there is nothing to page through, so the command fails here
        // instead of printing an empty list.
        if (enchantments.isEmpty()) {
            source.sendFailure(Component.literal("§cNo enchantments found in registry."));
            return 0;
        }

        int pageSize = 7;
        // For example, 40 enchantments at 7 per page give ceil(40 / 7) = 6 pages. A requested page
        // of 9 is then clamped down to 6.
        int totalPages = Math.max(1, (int) Math.ceil((double) enchantments.size() / pageSize));
        int page = Math.min(Math.max(1, requestedPage), totalPages);

        source.sendSuccess(() -> Component.literal("§6========================================"), false);
        source.sendSuccess(() -> Component.literal("§6   Librarian Books §e(Page " + page + "/" + totalPages + ")"), false);
        source.sendSuccess(() -> Component.literal("§7   Write any of these keywords on a sign:"), false);
        source.sendSuccess(() -> Component.literal("§6========================================"), false);

        // On page 6 of that example, start is 35 and end is min(42, 40) = 40, so only 5 entries
        // are shown.
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, enchantments.size());

        for (int i = start; i < end; i++) {
            Holder.Reference<Enchantment> holder = enchantments.get(i);
            String path = holder.key().identifier().getPath();
            Enchantment ench = holder.value();
            int maxLevel = ench.getMaxLevel();
            // description is the enchantment's display component, and getString flattens it to
            // plain text for the entry.
            String desc = ench.description().getString();

            // The emerald price shown is the one LibrarianCore_forge.getLowestPrice returns for
            // this enchantment at its maximum level.
            int lowestCost = LibrarianCore_forge.getLowestPrice(holder, maxLevel);
            String shortType = getSuggestedShortType(path);

            MutableComponent entry = Component.literal(" §e* Type: §f\"" + shortType + "\" §7(or \"" + path + "\") §8-> ")
                    .append(Component.literal("§a" + desc + " " + maxLevel))
                    .append(Component.literal(" §6[" + lowestCost + " Emeralds]"));

            // entry is a fresh local in each iteration, so the supplier captures that iteration's
            // line.
            source.sendSuccess(() -> entry, false);
        }

        // Build interactive navigation bar
        MutableComponent nav = Component.literal("§6----------------------------------------\n ");
        // The Prev button appears only after the first page, and Next only before the last.
        // Clicking either runs /reroll list with the adjacent page number.
        if (page > 1) {
            MutableComponent prevBtn = Component.literal("§e[<< Prev] ")
                    .withStyle(style -> style.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/reroll list " + (page - 1))));
            nav.append(prevBtn);
        }
        nav.append(Component.literal("§7Page " + page + " of " + totalPages + " "));
        if (page < totalPages) {
            MutableComponent nextBtn = Component.literal("§e[Next >>]")
                    .withStyle(style -> style.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/reroll list " + (page + 1))));
            nav.append(nextBtn);
        }

        // The whole navigation bar, buttons and page label, is sent as one message.
        source.sendSuccess(() -> nav, false);
        return 1;
    }

    /**
     * Handler for scanning nearby villagers for a specified enchanted book.
     */
    private static int executeFind(CommandContext<CommandSourceStack> context, String query) {
        CommandSourceStack source = context.getSource();
        var player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        UUID playerUuid = player.getUUID();

        // Remove glow from previous search results for this player
        clearPreviousGlow(level, playerUuid);

        // Look up target enchantment Holder from the registry by the query
        net.minecraft.core.Registry<Enchantment> registry = source.getServer().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        // Matching is delegated to LibrarianCore_forge with the full registry list and the raw
        // query. A null result ends the command with a failure.
        Holder.Reference<Enchantment> matchedEnchantment = LibrarianCore_forge.findEnchantmentHolder(registry.listElements().toList(), query);

        if (matchedEnchantment == null) {
            source.sendFailure(Component.literal("§cNo enchantment found matching: \"" + query + "\""));
            return 0;
        }

        String enchantName = matchedEnchantment.value().description().getString();

        // Scan villagers within 96 blocks of the player's bounding box
        AABB searchBox = player.getBoundingBox().inflate(96.0);
        // inflate grows the box by 96 in every direction, so the search is a box around the
        // player, not a sphere, and its corners reach farther than 96 blocks.
        List<Villager> nearbyVillagers = level.getEntitiesOfClass(Villager.class, searchBox);

        Set<UUID> newlyFoundVillagers = new HashSet<>();
        int count = 0;

        // Every villager in the box is checked whatever its profession; only its current offers
        // decide whether it glows.
        for (Villager villager : nearbyVillagers) {
            boolean offersTargetBook = false;

            for (MerchantOffer offer : villager.getOffers()) {
                ItemStack result = offer.getResult();
                if (result.is(Items.ENCHANTED_BOOK)) {
                    ItemEnchantments stored = result.get(DataComponents.STORED_ENCHANTMENTS);
                    if (stored != null) {
                        for (Holder<Enchantment> enchHolder : stored.keySet()) {
                            // A match by holder equality or by resource key both count, so a
                            // holder from a different lookup that shares the target key still
                            // matches.
                            if (enchHolder.equals(matchedEnchantment) || enchHolder.unwrapKey().equals(matchedEnchantment.unwrapKey())) {
                                offersTargetBook = true;
                                break;
                            }
                        }
                    }
                }
                // Stops scanning this villager's remaining offers once one of them matches.
                if (offersTargetBook) {
                    break;
                }
            }

            if (offersTargetBook) {
                // Apply glowing: 600 ticks = 30 seconds, no particles
                villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600, 0, false, false));
                newlyFoundVillagers.add(villager.getUUID());
                count++;
            }
        }

        // Old entries were already removed by clearPreviousGlow, so with no matches the player is
        // left with no map entry and a later clear reports 0.
        if (!newlyFoundVillagers.isEmpty()) {
            GLOWING_VILLAGERS_BY_PLAYER.put(playerUuid, newlyFoundVillagers);
            // count is modified in the loop, so a final copy is needed for the lambda.
            int finalCount = count;
            source.sendSuccess(() -> Component.literal("§aFound " + finalCount + " librarian(s) offering " + enchantName + "! Previous glow cleared; new ones glowing for 30s."), false);
        } else {
            source.sendFailure(Component.literal("§cNo nearby librarians found offering " + enchantName + " (searched 96-block radius)."));
        }

        // The number of glowing villagers is the command's result, and 0 when none were found.
        return count;
    }

    /**
     * Formats clean short keyword names suggested to end-users for easy sign filling.
     */
    private static String getSuggestedShortType(String path) {
        // Takes the text before the first underscore, so "fire_aspect" gives "fire". Because the
        // check is > 0, a path that starts with an underscore falls through to the length rule.
        int underscore = path.indexOf('_');
        if (underscore > 0) {
            return path.substring(0, underscore);
        }
        // Paths with no underscore are cut to 4 characters, so "sharpness" gives "shar", while a
        // path of 4 characters or fewer, such as "luck", is returned unchanged.
        if (path.length() > 4) {
            return path.substring(0, 4);
        }
        return path;
    }
}
