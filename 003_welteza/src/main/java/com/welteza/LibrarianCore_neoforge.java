/*
 * Lets a player retarget a librarian villager's enchanted-book trade by writing an enchantment
 * name, optionally followed by a level, on a sign next to the villager's lectern. handleRightClick
 * drives the whole path: it finds the sign and reads its lines, finds the villager bound to the
 * lectern, and checks that villager's profession and trade use. It then resolves the text to an
 * enchantment and level, rewrites one trade and reports the outcome. The helpers share no mutable
 * state, and each works only on the world, villager or list passed in. Registry lookups and the
 * trade rewrite happen only after the client-side return, so they run only on the server.
 */
package com.welteza;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class LibrarianCore_neoforge {

    /**
     * Splits a trailing level number off a sign line: the lazy first group stops at the last run
     * of spaces, hyphens, underscores or colons before the final digits, so "fire_aspect_2" yields
     * "fire_aspect" and 2, while "protection4" has no separator and does not match at all.
     */
    private static final Pattern LEVEL_PATTERN = Pattern.compile("^(.*?)[\\s\\-_:]+(\\d+)$");

    /**
     * Fixed emerald prices keyed by lowercase registry path, consulted by getLowestPrice only when
     * the requested level equals the enchantment's max level; keys are bare paths, so an
     * enchantment in any namespace with the same path gets the same price.
     */
    public static final Map<String, Integer> LOWEST_PRICES_FOR_MAX_LEVEL = Map.ofEntries(
            Map.entry("efficiency", 17),
            Map.entry("sharpness", 17),
            Map.entry("smite", 17),
            Map.entry("bane_of_arthropods", 17),
            Map.entry("power", 17),
            Map.entry("impaling", 17),
            Map.entry("density", 17),

            Map.entry("protection", 14),
            Map.entry("fire_protection", 14),
            Map.entry("feather_falling", 14),
            Map.entry("blast_protection", 14),
            Map.entry("projectile_protection", 14),
            Map.entry("piercing", 14),
            Map.entry("breach", 14),

            Map.entry("unbreaking", 11),
            Map.entry("fortune", 11),
            Map.entry("looting", 11),
            Map.entry("respiration", 11),
            Map.entry("quick_charge", 11),
            Map.entry("depth_strider", 11),
            Map.entry("thorns", 11),
            Map.entry("sweeping_edge", 11),
            Map.entry("loyalty", 11),
            Map.entry("riptide", 11),
            Map.entry("luck_of_the_sea", 11),
            Map.entry("lure", 11),

            Map.entry("soul_speed", 22),
            Map.entry("swift_sneak", 22),
            Map.entry("wind_burst", 22),

            Map.entry("fire_aspect", 8),
            Map.entry("knockback", 8),
            Map.entry("punch", 8),

            Map.entry("frost_walker", 16),

            Map.entry("silk_touch", 5),
            Map.entry("infinity", 5),
            Map.entry("flame", 5),
            Map.entry("aqua_affinity", 5),
            Map.entry("multishot", 5),
            Map.entry("channeling", 5),

            Map.entry("mending", 10),
            Map.entry("binding_curse", 10),
            Map.entry("vanishing_curse", 10)
    );

    /**
     * Returns the table price for a max-level enchantment whose path is listed; otherwise computes
     * 2 + 3 × level, doubles it for enchantments tagged DOUBLE_TRADE_PRICE, and clamps the result
     * to 1..64. Example: level 3 gives 11, or 22 when doubled; level 11 doubled gives 70, which is
     * clamped to 64.
     */
    public static int getLowestPrice(Holder.Reference<Enchantment> holder, int level) {
        String path = holder.key().identifier().getPath().toLowerCase(Locale.ROOT);
        Enchantment enchantment = holder.value();

        if (level == enchantment.getMaxLevel() && LOWEST_PRICES_FOR_MAX_LEVEL.containsKey(path)) {
            return LOWEST_PRICES_FOR_MAX_LEVEL.get(path);
        }

        boolean isDoublePrice = holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE);

        int cost = 2 + (3 * level);

        if (isDoublePrice) {
            cost *= 2;
        }

        return Math.max(1, Math.min(64, cost));
    }

    /**
     * Returns PASS, leaving normal handling alone, unless this is a main-hand click on a lectern
     * with an adjacent sign that bears text; every later outcome, failures included, reports to
     * the player and returns SUCCESS.
     */
    public static InteractionResult handleRightClick(Player player, Level level, BlockPos clickedPos, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        BlockState clickedState = level.getBlockState(clickedPos);
        if (!clickedState.is(Blocks.LECTERN)) return InteractionResult.PASS;

        SignBlockEntity signEntity = findAttachedSign(level, clickedPos, clickedState);
        if (signEntity == null) return InteractionResult.PASS;

        List<String> rawLines = getSignLines(signEntity);
        boolean hasText = rawLines.stream().anyMatch(s -> !s.isBlank());
        if (!hasText) return InteractionResult.PASS;

        // On the client the click is claimed and nothing more is done; the villager search,
        // registry access and trade rewrite below need the ServerLevel cast.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ServerLevel serverLevel = (ServerLevel) level;

        Villager villager = findAssignedVillager(serverLevel, clickedPos);
        if (villager == null) {
            sendFailure(serverLevel, player, null, clickedPos,
                    "No villager found with this lectern as their job station.");
            return InteractionResult.SUCCESS;
        }

        Holder<VillagerProfession> profHolder = villager.getVillagerData().profession();
        // An unemployed villager found for the lectern is made a librarian first, so the
        // profession check below passes for it; if the registry lookup yields nothing, it stays
        // unemployed and is rejected there.
        if (profHolder.is(VillagerProfession.NONE)) {
            Optional<Holder.Reference<VillagerProfession>> opt =
                    serverLevel.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).get(VillagerProfession.LIBRARIAN);
            if (opt.isPresent()) {
                profHolder = opt.get();
                villager.setVillagerData(villager.getVillagerData().withProfession(profHolder));
            }
        }

        if (!profHolder.is(VillagerProfession.LIBRARIAN)) {
            sendFailure(serverLevel, player, villager, clickedPos, "Workstation must belong to a Librarian.");
            return InteractionResult.SUCCESS;
        }

        // Refuses as soon as any existing offer has been used, as decided by
        // hasTradedForCurrentLevel.
        if (hasTradedForCurrentLevel(villager)) {
            sendFailure(serverLevel, player, villager, clickedPos,
                    "Villager has already been traded with at their current level.");
            return InteractionResult.SUCCESS;
        }

        LibrarianCore_forge.MatchResult_forge match = findMatchingEnchantment(serverLevel, rawLines);
        if (match == null) {
            // Echoes the trimmed, non-empty lines joined by commas so the player sees exactly what
            // was searched for.
            String filterSummary = String.join(", ",
                    rawLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList());
            sendFailure(serverLevel, player, villager, clickedPos,
                    "No matching enchantment found for: " + filterSummary);
            return InteractionResult.SUCCESS;
        }

        boolean updated = applyEnchantedBookTrade(villager, match.holder(), match.level());
        if (!updated) {
            sendFailure(serverLevel, player, villager, clickedPos, "Failed to update villager trades.");
            return InteractionResult.SUCCESS;
        }

        sendSuccess(serverLevel, player, villager, match);
        return InteractionResult.SUCCESS;
    }

    /**
     * Checks front, behind and both sides relative to the lectern's FACING (or the four horizontal
     * neighbours in plane order if the state lacks it), then above and below. The first sign with
     * any text wins; otherwise the first blank sign is returned, which handleRightClick then
     * rejects, and null means no sign was found at all.
     */
    public static SignBlockEntity findAttachedSign(Level level, BlockPos lecternPos, BlockState lecternState) {
        List<BlockPos> candidates = new ArrayList<>();

        if (lecternState.hasProperty(LecternBlock.FACING)) {
            Direction lecternFacing = lecternState.getValue(LecternBlock.FACING);

            candidates.add(lecternPos.relative(lecternFacing));            // Front
            candidates.add(lecternPos.relative(lecternFacing.getOpposite())); // Behind

            candidates.add(lecternPos.relative(lecternFacing.getClockWise()));         // Side 1
            candidates.add(lecternPos.relative(lecternFacing.getCounterClockWise()));  // Side 2
        } else {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                candidates.add(lecternPos.relative(dir));
            }
        }

        candidates.add(lecternPos.above());
        candidates.add(lecternPos.below());

        SignBlockEntity fallbackSign = null;
        for (BlockPos pos : candidates) {
            if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
                List<String> lines = getSignLines(sign);
                boolean hasText = lines.stream().anyMatch(s -> !s.isBlank());
                if (hasText) {
                    return sign;
                }
                if (fallbackSign == null) {
                    fallbackSign = sign;
                }
            }
        }
        return fallbackSign;
    }

    /**
     * Collects trimmed, non-empty lines from the front face; the back face is read only when the
     * front yields nothing, so the two faces are never mixed. Passing false to getMessage reads
     * the unfiltered text, and the result holds between 0 and 4 entries.
     */
    public static List<String> getSignLines(SignBlockEntity sign) {
        List<String> lines = new ArrayList<>();

        SignText frontText = sign.getText(true);
        for (int i = 0; i < 4; i++) {
            String line = frontText.getMessage(i, false).getString().trim();
            if (!line.isEmpty()) lines.add(line);
        }

        if (lines.isEmpty()) {
            SignText backText = sign.getText(false);
            for (int i = 0; i < 4; i++) {
                String line = backText.getMessage(i, false).getString().trim();
                if (!line.isEmpty()) lines.add(line);
            }
        }

        return lines;
    }

    /**
     * Searches living villagers in the lectern's block box inflated by 16 in every direction. A
     * villager whose remembered job site is this exact position in this dimension wins; failing
     * that, a lone villager in range is taken; failing that, the nearest qualifying one is chosen.
     * Returns null when none qualifies.
     */
    public static Villager findAssignedVillager(ServerLevel level, BlockPos lecternPos) {
        AABB box = new AABB(lecternPos).inflate(16.0);
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class, box, entity -> entity.isAlive());

        for (Villager v : villagers) {
            Optional<GlobalPos> jobSite = v.getBrain().getMemory(MemoryModuleType.JOB_SITE);
            if (jobSite.isPresent()) {
                GlobalPos pos = jobSite.get();
                if (pos.dimension().equals(level.dimension()) && pos.pos().equals(lecternPos)) {
                    return v;
                }
            }
        }

        // A single villager is returned whatever its job site or distance, including one that
        // works at another station.
        if (villagers.size() == 1) {
            return villagers.get(0);
        }

        Villager closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Villager v : villagers) {
            double d = v.distanceToSqr(lecternPos.getX() + 0.5, lecternPos.getY() + 0.5, lecternPos.getZ() + 0.5);
            // distanceToSqr gives squared distance, so this limit keeps only villagers within 4
            // blocks of the lectern's centre; on equal distance the earlier villager is kept.
            if (d < closestDist && d <= 16.0) {
                closestDist = d;
                closest = v;
            }
        }

        return closest;
    }

    /**
     * Returns true as soon as any offer in the list has a use count above zero, whichever level
     * unlocked it; a null or empty list returns false.
     */
    public static boolean hasTradedForCurrentLevel(Villager villager) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null || offers.isEmpty()) {
            return false;
        }

        for (MerchantOffer offer : offers) {
            if (offer.getUses() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the lines in sign order and returns the first that resolves to an enchantment, so
     * later lines act as fallbacks. The parsed level is used only when it lies within the
     * enchantment's min..max range; otherwise, including when no number was given, the max level
     * is chosen, so "sharpness 0" selects the maximum rather than the minimum. Returns null when
     * no line matches.
     */
    public static LibrarianCore_forge.MatchResult_forge findMatchingEnchantment(ServerLevel level, List<String> lines) {
        // The registry is listed once per call and the same list is reused for every line.
        Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        List<Holder.Reference<Enchantment>> allEnchantments = registry.listElements().toList();

        for (String line : lines) {
            String cleaned = line.trim();
            if (cleaned.isEmpty()) continue;

            Matcher matcher = LEVEL_PATTERN.matcher(cleaned);
            int requestedLevel = -1;
            String textQuery;

            if (matcher.matches()) {
                textQuery = matcher.group(1).trim();
                try {
                    // A digit run too large for int throws here; the level stays -1 and later
                    // falls back to the max, so "sharpness 99999999999" gives sharpness at its max
                    // level.
                    requestedLevel = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException ignored) {
                }
            } else {
                textQuery = cleaned;
            }

            // A line such as "- 5" leaves an empty name once the number is split off, and is
            // skipped.
            if (textQuery.isEmpty()) continue;

            Holder.Reference<Enchantment> bestMatch = findEnchantmentHolder(allEnchantments, textQuery);
            if (bestMatch != null) {
                Enchantment ench = bestMatch.value();
                int maxLevel = ench.getMaxLevel();
                int minLevel = ench.getMinLevel();

                int selectedLevel;
                if (requestedLevel >= minLevel && requestedLevel <= maxLevel) {
                    selectedLevel = requestedLevel;
                } else {
                    selectedLevel = maxLevel;
                }

                return new LibrarianCore_forge.MatchResult_forge(bestMatch, selectedLevel);
            }
        }

        return null;
    }

    /**
     * Scores each enchantment against the query using its path, full namespaced id and description
     * text, all lowercased, plus variants with underscores read as spaces and with every
     * non-alphanumeric character removed. The lowest priority wins; ties go to the shortest path,
     * with the earlier entry kept on equal length. Example: "fire" is a prefix of both fire_aspect
     * and fire_protection at priority 2, and fire_aspect wins at 11 characters against 15. Returns
     * null when nothing matches even as a substring.
     */
    public static Holder.Reference<Enchantment> findEnchantmentHolder(
            List<Holder.Reference<Enchantment>> allEnchantments, String textQuery) {
        String q = textQuery.trim().toLowerCase(Locale.ROOT);
        String qClean = q.replaceAll("[^a-z0-9]", "");
        String qSpaced = q.replace("_", " ");

        Holder.Reference<Enchantment> bestMatch = null;
        int bestPriority = Integer.MAX_VALUE;
        int bestLength = Integer.MAX_VALUE;

        for (Holder.Reference<Enchantment> holder : allEnchantments) {
            Identifier id = holder.key().identifier();
            String path = id.getPath().toLowerCase(Locale.ROOT);
            String fullId = id.toString().toLowerCase(Locale.ROOT);
            String desc = holder.value().description().getString().toLowerCase(Locale.ROOT);

            String pathClean = path.replaceAll("[^a-z0-9]", "");
            String pathSpaced = path.replace("_", " ");
            String descClean = desc.replaceAll("[^a-z0-9]", "");

            // Lower priority wins: exact, prefix, cleaned prefix, substring
            int priority;
            if (path.equals(q) || pathSpaced.equals(qSpaced) || pathClean.equals(qClean) || desc.equals(q) || fullId.equals(q)) {
                priority = 1;
            } else if (path.startsWith(q) || pathSpaced.startsWith(qSpaced) || desc.startsWith(q) || fullId.startsWith(q)) {
                priority = 2;
            } else if (!qClean.isEmpty() && (pathClean.startsWith(qClean) || descClean.startsWith(qClean))) {
                priority = 3;
            } else if (path.contains(q) || pathSpaced.contains(qSpaced) || desc.contains(q) || (!qClean.isEmpty() && pathClean.contains(qClean))) {
                priority = 4;
            } else {
                continue;
            }

            if (priority < bestPriority || (priority == bestPriority && path.length() < bestLength)) {
                bestPriority = priority;
                bestLength = path.length();
                bestMatch = holder;
            }
        }

        return bestMatch;
    }

    /**
     * Builds a book carrying the chosen enchantment and level, priced by getLowestPrice, and
     * writes it into a copy of the villager's offers. Among the last two offers it replaces the
     * first whose result is an enchanted book; failing that it replaces the last offer, and with
     * no offers it appends. Example: with 5 offers it checks indices 3 and 4, and if neither sells
     * a book, index 4 is replaced. Returns true on every path.
     */
    public static boolean applyEnchantedBookTrade(Villager villager, Holder.Reference<Enchantment> holder, int level) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null) {
            offers = new MerchantOffers();
        }

        ItemStack bookStack = EnchantmentHelper.createBook(new EnchantmentInstance(holder, level));
        int emeraldCost = getLowestPrice(holder, level);

        int targetIndex = -1;
        if (!offers.isEmpty()) {
            int size = offers.size();
            int startIndex = Math.max(0, size - 2);
            for (int i = startIndex; i < size; i++) {
                if (offers.get(i).getResult().is(Items.ENCHANTED_BOOK)) {
                    targetIndex = i;
                    break;
                }
            }

            if (targetIndex == -1) {
                targetIndex = size - 1;
            }
        }

        // The trade costs the computed emeralds plus one book; by MerchantOffer's constructor
        // order it allows 12 uses, grants 1 experience and has a 0.05 price multiplier.
        MerchantOffer newOffer = new MerchantOffer(
                new ItemCost(Items.EMERALD, emeraldCost),
                Optional.of(new ItemCost(Items.BOOK)),
                bookStack,
                12,
                1,
                0.05f
        );

        // The change is made on a fresh list that is then passed to setOffers, instead of editing
        // the villager's own list in place.
        MerchantOffers updatedOffers = new MerchantOffers();
        updatedOffers.addAll(offers);

        // targetIndex stays -1 only when the offer list was empty, which sends the new offer to
        // the append branch.
        if (targetIndex >= 0 && targetIndex < updatedOffers.size()) {
            updatedOffers.set(targetIndex, newOffer);
        } else {
            updatedOffers.add(newOffer);
        }

        villager.setOffers(updatedOffers);
        return true;
    }

    /**
     * Marks the villager with happy particles, a yes sound and a 200-tick glowing effect whose
     * particles and icon are hidden. It then tells the player the enchantment, the level and the
     * price recomputed with getLowestPrice, which matches the new offer's emerald cost.
     */
    private static void sendSuccess(ServerLevel serverLevel, Player player, Villager villager, LibrarianCore_forge.MatchResult_forge match) {
        serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                villager.getX(), villager.getY() + 1.0, villager.getZ(), 15, 0.5, 0.5, 0.5, 0.02);

        serverLevel.playSound(null, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0f, 1.0f);

        villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));

        String enchName = match.holder().value().description().getString();
        int lowestCost = getLowestPrice(match.holder(), match.level());
        // Passing false shows the text in chat rather than above the hotbar.
        player.displayClientMessage(
                Component.literal("§a[Librarian Filter] Updated trade to: " + enchName + " " + match.level() + " (" + lowestCost + " Emeralds - Lowest Price)"), false);
    }

    /**
     * Plays angry particles and a no sound at the villager, or above the lectern position when no
     * villager was found, then sends the reason in chat; the message is sent even when both the
     * villager and the position are null.
     */
    private static void sendFailure(ServerLevel serverLevel, Player player, Villager villager, BlockPos fallbackPos, String reason) {
        if (villager != null) {
            serverLevel.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    villager.getX(), villager.getY() + 1.0, villager.getZ(), 8, 0.4, 0.4, 0.4, 0.02);
            serverLevel.playSound(null, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                    SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0f, 1.0f);
        } else if (fallbackPos != null) {
            serverLevel.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    fallbackPos.getX() + 0.5, fallbackPos.getY() + 1.0, fallbackPos.getZ() + 0.5, 5, 0.3, 0.3, 0.3, 0.02);
            serverLevel.playSound(null, fallbackPos.getX() + 0.5, fallbackPos.getY() + 1.0, fallbackPos.getZ() + 0.5,
                    SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0f, 1.0f);
        }

        player.displayClientMessage(Component.literal("§c[Librarian Filter] " + reason), false);
    }
}
