/*
 * Registers the /reroll command tree and runs its subcommands against the server world. "setup"
 * builds a small stone-and-glass booth in front of a creative player. The booth holds a lectern, a
 * labelled sign and a librarian villager bound to that lectern, and the player then receives
 * emeralds and books. "list" pages through the enchantment registry, sorted by path, with prices
 * taken from LibrarianCore. "find" resolves a query to one enchantment and makes nearby villagers
 * glow when their offers include a book of it, recording them per player in a static map. "clear"
 * and each later "find" by the same player read that map to remove the earlier glow.
 */
package com.welteza;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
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
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
 * All state lives in one static map, filled by executeFind and emptied by clearPreviousGlow. An
 * entry is not removed when the glow effect simply runs out, so it stays until that player's next
 * find or clear.
 */
public class LibrarianCommands {

    // Tracks the villagers currently glowing per player UUID (UUID -> Set of Villager UUIDs)
    private static final Map<UUID, Set<UUID>> GLOWING_VILLAGERS_BY_PLAYER = new HashMap<>();

    /**
     * Builds a single literal root, and each branch delegates to an execute method whose int
     * return becomes the command result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare "/reroll" only prints help. "setup" is hidden from non-creative players and uses
        // "eff" as sign text when no query is given. Its greedy query takes the rest of the line,
        // spaces included. The "list" page argument is bounded below at 1 by the parser, and
        // executeList clamps the upper end.
        dispatcher.register(LiteralArgumentBuilder.<CommandSourceStack>literal("reroll")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.translatable("text.librarian_filter.help"), false);
                    return 1;
                })
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("setup")
                        .requires(source -> source.isPlayer() && source.getPlayer() != null && source.getPlayer().isCreative())
                        .executes(context -> executeSetup(context, "eff"))
                        .then(Commands.argument("query", StringArgumentType.greedyString())
                                .executes(context -> executeSetup(
                                        context,
                                        StringArgumentType.getString(context, "query")
                                ))
                        )
                )
                .then(LiteralArgumentBuilder.<CommandSourceStack>literal("list")
                        .executes(context -> executeList(context, 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                .executes(context -> executeList(
                                        context,
                                        IntegerArgumentType.getInteger(context, "page")
                                ))
                        )
                )
                .then(Commands.literal("clear")
                        .executes(LibrarianCommands::executeClear)
                )
                .then(Commands.literal("find")
                        .then(Commands.argument("enchantment", StringArgumentType.greedyString())
                                .suggests((context, builder) -> {
                                    // Suggests bare registry paths without the namespace, which is
                                    // the free text executeFind later receives.
                                    Registry<Enchantment> registry = context.getSource()
                                            .getServer()
                                            .registryAccess()
                                            .lookupOrThrow(Registries.ENCHANTMENT);

                                    return SharedSuggestionProvider.suggest(
                                            registry.listElements().map(h -> h.key().identifier().getPath()),
                                            builder
                                    );
                                })
                                .executes(context -> executeFind(
                                        context,
                                        StringArgumentType.getString(context, "enchantment")
                                ))
                        )
                )
        );
    }

    /**
     * Returns 1 on success, and 0 when the caller is not a creative player or no villager came
     * back.
     */
    private static int executeSetup(CommandContext<CommandSourceStack> context, String query) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.translatable("text.librarian_filter.player_only"));
            return 0;
        }

        if (!player.isCreative()) {
            source.sendFailure(Component.translatable("text.librarian_filter.creative_only"));
            return 0;
        }

        Villager villager = setupBooth(source, player, query);
        if (villager == null) {
            return 0;
        }

        // Three rounds of 64 give 192 emeralds and 192 books, and giveItem drops whatever the
        // inventory cannot hold.
        for (int i = 0; i < 3; i++) {
            giveItem(player, new ItemStack(Items.EMERALD, 64));
            giveItem(player, new ItemStack(Items.BOOK, 64));
        }

        source.sendSuccess(() -> Component.translatable("text.librarian_filter.setup_complete", query), false);
        return 1;
    }

    /**
     * Every block is overwritten unconditionally with UPDATE_ALL, so anything already standing
     * there is lost. The returned villager has already been added to the level.
     */
    private static Villager setupBooth(CommandSourceStack source, ServerPlayer player, String signText) {
        ServerLevel level = source.getLevel();
        BlockPos playerPos = player.blockPosition();
        Direction facing = player.getDirection();
        Direction opposite = facing.getOpposite();
        Direction left = facing.getCounterClockWise();
        Direction right = facing.getClockWise();

        // Distances are counted along the player's horizontal facing: the lectern is two blocks
        // ahead, the villager three and the back wall four. Left and right give the sideways
        // offsets.
        BlockPos workstationPos = playerPos.relative(facing, 2);
        BlockPos villagerPos = playerPos.relative(facing, 3);
        BlockPos backPos = playerPos.relative(facing, 4);

        // 1. Build floor beneath the booth
        for (int d = 2; d <= 4; d++) {
            for (int lat = -1; lat <= 1; lat++) {
                // lat runs from -1 to 1 along right, so each distance covers the left, centre and
                // right columns, one block below the player's feet.
                BlockPos floor = playerPos.relative(facing, d).relative(right, lat).below();
                level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // 2. Build glass ceiling over the booth
        for (int d = 2; d <= 4; d++) {
            for (int lat = -1; lat <= 1; lat++) {
                // above(2) puts the ceiling two blocks over the floor level, which leaves a
                // two-block-tall interior.
                BlockPos ceiling = playerPos.relative(facing, d).relative(right, lat).above(2);
                level.setBlock(ceiling, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // 3. Build back glass wall
        for (int lat = -1; lat <= 1; lat++) {
            BlockPos b0 = backPos.relative(right, lat);
            BlockPos b1 = b0.above();
            level.setBlock(b0, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(b1, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        }

        // 4. Build side glass walls aligned with villager position
        level.setBlock(villagerPos.relative(left), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(villagerPos.relative(left).above(), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(villagerPos.relative(right), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(villagerPos.relative(right).above(), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);

        // 5. Third column is the villager access column,
        // no full glass wall directly in front of the villager.
        level.setBlock(villagerPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Both blocks of the villager column are cleared, so its two-block space is open even if
        // something stood there before.
        level.setBlock(villagerPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // 6. Build side glass walls aligned with workstation
        level.setBlock(workstationPos.relative(left), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(workstationPos.relative(left).above(), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(workstationPos.relative(right), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(workstationPos.relative(right).above(), Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);

        // 7. Place Lectern at workstation facing player
        level.setBlock(
                workstationPos,
                Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, opposite),
                Block.UPDATE_ALL
        );
        // Keeps the space above the lectern open as well.
        level.setBlock(workstationPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // 8. Place Oak Wall Sign in front of the lectern
        BlockPos signPos = workstationPos.relative(opposite, 1);
        // opposite points back toward the player, so the sign sits one block ahead of the player,
        // right in front of the lectern, with its face turned to the player.
        level.setBlock(
                signPos,
                Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, opposite),
                Block.UPDATE_ALL
        );
        level.setBlock(signPos.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        // Write text line 1 to sign
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity signEntity) {
            signEntity.setText(
                    signEntity.getText(SignTextSlot.FRONT)
                            .asMutable()
                            .setLine(0, Component.literal(signText))
                            .asImmutable(),
                    SignTextSlot.FRONT
            );
            // setChanged marks the sign for saving, and sendBlockUpdated pushes the new text to
            // clients.
            signEntity.setChanged();
            level.sendBlockUpdated(signPos, signEntity.getBlockState(), signEntity.getBlockState(), Block.UPDATE_ALL);
        }

        // 9. Spawn Librarian in the access column, facing the player
        Villager villager = new Villager(getVillagerEntityType(), level);
        // Adding 0.5 centres the villager in its block on X and Z, while Y stays at the block's
        // floor.
        villager.setPos(
                villagerPos.getX() + 0.5,
                villagerPos.getY(),
                villagerPos.getZ() + 0.5
        );
        // Body and head both take the yaw pointing back toward the lectern and the player.
        villager.setYRot(opposite.toYRot());
        villager.setYHeadRot(opposite.toYRot());

        // getOrThrow throws if the librarian profession key is missing from the registry.
        Holder.Reference<VillagerProfession> professionHolder = level.registryAccess()
                .lookupOrThrow(Registries.VILLAGER_PROFESSION)
                .getOrThrow(VillagerProfession.LIBRARIAN);

        villager.setVillagerData(villager.getVillagerData().withProfession(professionHolder));
        // The JOB_SITE memory points at the new lectern in this dimension, which ties the
        // librarian to it.
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), workstationPos));
        // The entity is added to the world only after its position, rotation, profession and
        // memory are set.
        level.addFreshEntity(villager);

        return villager;
    }

    private static void giveItem(ServerPlayer player, ItemStack stack) {
        // When addItem reports that the stack could not be placed, the stack is dropped at the
        // player with server-only prediction.
        if (!player.addItem(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    /**
     * Reads the VILLAGER field by reflection, first on EntityType and then on a class named
     * EntityTypes. If both lookups throw, it raises a RuntimeException carrying the second error.
     * That aborts setupBooth after the blocks are placed but before any villager exists.
     */
    @SuppressWarnings("unchecked")
    private static EntityType<Villager> getVillagerEntityType() {
        try {
            Class<?> entityTypeClass = Class.forName("net.minecraft.world.entity.EntityType");
            Field field = entityTypeClass.getField("VILLAGER");
            return (EntityType<Villager>) field.get(null);
        } catch (Throwable e) {
            try {
                Class<?> entityTypesClass = Class.forName("net.minecraft.world.entity.EntityTypes");
                Field field = entityTypesClass.getField("VILLAGER");
                return (EntityType<Villager>) field.get(null);
            } catch (Throwable t) {
                throw new RuntimeException("Could not resolve Villager EntityType", t);
            }
        }
    }

    /**
     * Returns the number of villagers whose glow was removed, so the command result is 0 when
     * nothing was tracked.
     */
    private static int executeClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        int removed = clearPreviousGlow(level, player.getUUID());

        source.sendSuccess(
                () -> Component.literal("§aRemoved glowing effect from " + removed + " previously highlighted villager(s)."),
                false
        );
        return removed;
    }

    private static int clearPreviousGlow(ServerLevel level, UUID playerUuid) {
        // The entry is removed before any entity lookup, so it is dropped even when none of its
        // villagers can be found.
        Set<UUID> previous = GLOWING_VILLAGERS_BY_PLAYER.remove(playerUuid);
        int count = 0;

        if (previous != null) {
            for (UUID id : previous) {
                // Only entities that are found and are living count. For example, three tracked
                // UUIDs where one entity cannot be found yield 2.
                Entity entity = level.getEntityInAnyDimension(id);
                if (entity instanceof LivingEntity living) {
                    living.removeEffect(MobEffects.GLOWING);
                    count++;
                }
            }
        }

        return count;
    }

    private static int executeList(CommandContext<CommandSourceStack> context, int requestedPage) {
        CommandSourceStack source = context.getSource();
        Registry<Enchantment> registry = source.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        // Sorting by path keeps each page's contents stable between calls, so the prev and next
        // buttons land on predictable pages.
        List<Holder.Reference<Enchantment>> enchantments = registry.listElements()
                .sorted(Comparator.comparing(h -> h.key().identifier().getPath()))
                .toList();

        if (enchantments.isEmpty()) {
            source.sendFailure(Component.literal("§cNo enchantments found in registry."));
            return 0;
        }

        int pageSize = 7;
        // Example: with 44 entries, 44/7 = 6.29, which rounds up to 7 pages. A request for page 9
        // is clamped to 7, giving startIndex 42 and endIndex min(49, 44) = 44, so the last page
        // shows two entries.
        int totalPages = (int) Math.ceil((double) enchantments.size() / pageSize);
        int page = Math.max(1, Math.min(requestedPage, totalPages));

        int startIndex = (page - 1) * pageSize;
        int endIndex = Math.min(startIndex + pageSize, enchantments.size());

        source.sendSuccess(() -> Component.literal("§6=== Librarian Filter: Available Enchantments (Page " + page + "/" + totalPages + ") ===") , false);

        for (int i = startIndex; i < endIndex; i++) {
            Holder.Reference<Enchantment> holder = enchantments.get(i);
            String path = holder.key().identifier().getPath();
            Enchantment ench = holder.value();
            int maxLevel = ench.getMaxLevel();
            String desc = ench.description().getString();
            
            // The price shown is for the enchantment at its maximum level, as LibrarianCore
            // computes it.
            int lowestCost = LibrarianCore.getLowestPrice(holder, maxLevel);
            String shortType = getSuggestedShortType(path);

            MutableComponent entry = Component.literal(" §e* Type: §f\"" + shortType + "\" §7(or \"" + path + "\") §8-> ")
                    .append(Component.literal("§a" + desc + " " + maxLevel))
                    .append(Component.literal(" §6[" + lowestCost + " Emeralds]"));

            source.sendSuccess(() -> entry, false);
        }

        // The trailing newline puts the navigation buttons on their own line under the divider.
        MutableComponent nav = Component.literal("§6----------------------------------------\n ");

        // Prev appears only after page 1 and Next only before the last page. Clicking either runs
        // "/reroll list" with the adjacent page number.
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
     * Returns the number of villagers now glowing, or 0 on failure.
     */
    private static int executeFind(CommandContext<CommandSourceStack> context, String query) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("§cThis command must be executed by a player."));
            return 0;
        }

        ServerLevel level = source.getLevel();
        UUID playerUuid = player.getUUID();

        // The earlier glow is cleared first. A query that matches nothing, or finds no villagers,
        // still removes the previous highlight and leaves the player with no map entry.
        clearPreviousGlow(level, playerUuid);

        Registry<Enchantment> registry = source.getServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // LibrarianCore decides how the free-text query maps to a single enchantment, and null
        // means no match.
        Holder.Reference<Enchantment> matchedEnchantment = LibrarianCore.findEnchantmentHolder(
                registry.listElements().toList(),
                query
        );

        if (matchedEnchantment == null) {
            source.sendFailure(Component.literal("§cNo enchantment found matching: \"" + query + "\""));
            return 0;
        }

        String enchantName = matchedEnchantment.value().description().getString();
        // inflate grows the player's bounding box by 96 blocks on every side, so the search volume
        // is a box whose corners reach farther than 96 blocks.
        AABB searchBox = player.getBoundingBox().inflate(96.0D);
        List<Villager> nearbyVillagers = level.getEntitiesOfClass(Villager.class, searchBox);

        Set<UUID> newlyFoundVillagers = new HashSet<>();
        int count = 0;

        // Only the result item of each offer is inspected. The inner loops stop at the first
        // matching book, so each villager is counted at most once.
        for (Villager villager : nearbyVillagers) {
            boolean offersTargetBook = false;

            for (MerchantOffer offer : villager.getOffers()) {
                ItemStack result = offer.getResult();
                if (result.is(Items.ENCHANTED_BOOK)) {
                    // Enchanted books keep their enchantments in STORED_ENCHANTMENTS, and a book
                    // without that component is skipped.
                    ItemEnchantments stored = result.get(DataComponents.STORED_ENCHANTMENTS);
                    if (stored != null) {
                        for (Holder<Enchantment> enchHolder : stored.keySet()) {
                            // Match by holder identity or by registry key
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
                // Glow for 600 ticks (30s), not ambient, no particles
                villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600, 0, false, false));
                newlyFoundVillagers.add(villager.getUUID());
                count++;
            }
        }

        // The map entry is written only when at least one villager matched.
        if (!newlyFoundVillagers.isEmpty()) {
            GLOWING_VILLAGERS_BY_PLAYER.put(playerUuid, newlyFoundVillagers);
            // count is copied into an effectively final local so the message lambda can capture
            // it.
            int finalCount = count;
            source.sendSuccess(
                    () -> Component.literal("§aFound " + finalCount + " librarian(s) offering " + enchantName + "! Previous glow cleared; new ones glowing for 30s."),
                    false
            );
        } else {
            source.sendFailure(Component.literal("§cNo nearby librarians found offering " + enchantName + " (searched 96-block radius)."));
        }

        return count;
    }

    /**
     * Returns the text before the first underscore, otherwise the first four characters, otherwise
     * the whole path. "fire_aspect" gives "fire", "efficiency" gives "effi", "luck" stays "luck",
     * and "_x" stays "_x" because its underscore sits at index 0.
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
