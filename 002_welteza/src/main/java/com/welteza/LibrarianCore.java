/*
 * Lets a player set a librarian villager's enchanted-book trade by right-clicking a lectern that
 * has a sign next to it. handleRightClick checks the hand, the lectern and the sign text. On the
 * server it finds the villager tied to the lectern and makes an unemployed one a librarian. It
 * refuses if any offer has been used, otherwise it reads the sign into an enchantment and level
 * and swaps one offer for a book trade at a fixed price. Every server-side outcome reports back
 * through sendSuccess or sendFailure, and the class keeps no state beyond its constant tables.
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
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class LibrarianCore {

    /**
     * The level here is already fitted to the enchantment's own range by findMatchingEnchantment,
     * so callers can use it without checking.
     */
    public record MatchResult(Holder.Reference<Enchantment> holder, int level) {}

    /**
     * Splits a trailing number from a line, separated by one or more spaces, hyphens, underscores
     * or colons; "sharpness 5" gives "sharpness" and "5", while "sharpness5" has no separator,
     * does not match, and the whole line becomes the query.
     */
    private static final Pattern LEVEL_PATTERN = Pattern.compile("^(.*?)[\\s\\-_:]+(\\d+)$");

    /**
     * Keyed by registry path only, without namespace, and used only when the requested level
     * equals the enchantment's maximum; any other case falls back to the formula in
     * getLowestPrice.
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
     * Priced from the table at maximum level, else 2 + 3 × level, doubled for enchantments tagged
     * as double-price, then clamped to 1..64. Sharpness 3 gives 2 + 9 = 11; a double-price level 1
     * gives (2 + 3) × 2 = 10; level 20 doubled would be 124 and is capped to 64.
     */
    public static int getLowestPrice(Holder.Reference<Enchantment> holder, int level) {
        String path = holder.key().identifier().getPath().toLowerCase(Locale.ROOT);
        Enchantment enchantment = holder.value();
        if (level == enchantment.getMaxLevel() && LOWEST_PRICES_FOR_MAX_LEVEL.containsKey(path)) {
            return LOWEST_PRICES_FOR_MAX_LEVEL.get(path);
        }
        boolean isDoublePrice = holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE);
        int cost = 2 + 3 * level;
        if (isDoublePrice) {
            cost *= 2;
        }
        return Math.max(1, Math.min(64, cost));
    }

    /**
     * Returns PASS, leaving normal lectern use untouched, for the off hand, a non-lectern block,
     * no nearby sign, or a sign with no text. Past those checks every path returns SUCCESS, and
     * only the server changes anything.
     */
    public static InteractionResult handleRightClick(Player player, Level level, BlockPos clickedPos, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        BlockState clickedState = level.getBlockState(clickedPos);
        if (!clickedState.is(Blocks.LECTERN)) {
            return InteractionResult.PASS;
        }

        SignBlockEntity signEntity = findAttachedSign(level, clickedPos, clickedState);
        if (signEntity == null) {
            return InteractionResult.PASS;
        }

        List<String> rawLines = getSignLines(signEntity);
        // getSignLines already drops blank lines, so this is true exactly when the list is
        // non-empty.
        boolean hasText = rawLines.stream().anyMatch(s -> !s.isBlank());
        if (!hasText) {
            return InteractionResult.PASS;
        }

        // Placed after the sign checks so client and server agree on PASS versus SUCCESS for the
        // same click; the client does nothing further.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ServerLevel serverLevel = (ServerLevel) level;

        Villager villager = findAssignedVillager(serverLevel, clickedPos);
        if (villager == null) {
            sendFailure(serverLevel, player, null, clickedPos, "No villager found with this lectern as their job station.");
            return InteractionResult.SUCCESS;
        }

        Holder<VillagerProfession> profHolder = villager.getVillagerData().profession();
        // An unemployed villager is turned into a librarian here, but only if the profession
        // registry holds the librarian entry; otherwise the profession check below rejects it.
        if (profHolder.is(VillagerProfession.NONE)) {
            var opt = serverLevel.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION)
                    .get(VillagerProfession.LIBRARIAN);
            if (opt.isPresent()) {
                profHolder = opt.get();
                villager.setVillagerData(villager.getVillagerData().withProfession(profHolder));
            }
        }

        if (!profHolder.is(VillagerProfession.LIBRARIAN)) {
            sendFailure(serverLevel, player, villager, clickedPos, "Workstation must belong to a Librarian.");
            return InteractionResult.SUCCESS;
        }

        // Blocks re-rolling once any offer of this villager has been used, whatever its level.
        if (hasTradedForCurrentLevel(villager)) {
            sendFailure(serverLevel, player, villager, clickedPos, "Villager has already been traded with at their current level.");
            return InteractionResult.SUCCESS;
        }

        MatchResult match = findMatchingEnchantment(serverLevel, rawLines);
        if (match == null) {
            // Echoes the non-empty trimmed sign lines, joined by commas, so the player sees what
            // was searched for.
            String filterSummary = String.join(", ", rawLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList());
            sendFailure(serverLevel, player, villager, clickedPos, "No matching enchantment found for: " + filterSummary);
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
     * Looks in front, behind, right and left relative to the lectern's facing, then above and
     * below. It returns the first sign with text, else the first empty sign seen, else null.
     */
    public static SignBlockEntity findAttachedSign(Level level, BlockPos lecternPos, BlockState lecternState) {
        List<BlockPos> candidates = new ArrayList<>();
        if (lecternState.hasProperty(LecternBlock.FACING)) {
            Direction lecternFacing = lecternState.getValue(LecternBlock.FACING);
            candidates.add(lecternPos.relative(lecternFacing));
            candidates.add(lecternPos.relative(lecternFacing.getOpposite()));
            candidates.add(lecternPos.relative(lecternFacing.getClockWise()));
            candidates.add(lecternPos.relative(lecternFacing.getCounterClockWise()));
        } else {
            // Used only when the block state has no facing property; the four horizontal
            // neighbours are taken in the plane's own order.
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
     * Reads the front side, trimming lines and dropping empty ones. The back is read only when the
     * front yields nothing, so the two sides are never mixed. Returns an empty list rather than
     * null.
     */
    public static List<String> getSignLines(SignBlockEntity sign) {
        List<String> lines = new ArrayList<>();
        SignText frontText = sign.getText(SignTextSlot.FRONT);
        for (Component c : frontText.getMessages(false)) {
            String line = c.getString().trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            SignText backText = sign.getText(SignTextSlot.BACK);
            for (Component c : backText.getMessages(false)) {
                String line = c.getString().trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    public static Villager findAssignedVillager(ServerLevel level, BlockPos lecternPos) {
        // The box reaches 16 blocks beyond the lectern's cell on every axis, so a lectern at (0,
        // 64, 0) covers x from -16 to 17.
        AABB box = new AABB(lecternPos).inflate(16.0);
        // Only living villagers are kept, so dead ones still present in the world are never
        // chosen.
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class, box, candidate -> candidate.isAlive());
        for (Villager v : villagers) {
            var jobSite = v.getBrain().getMemory(MemoryModuleType.JOB_SITE);
            if (jobSite.isPresent()) {
                var pos = jobSite.get();
                // The dimension must match as well, since a job-site memory could point at the
                // same coordinates in another dimension.
                if (pos.dimension().equals(level.dimension()) && pos.pos().equals(lecternPos)) {
                    return v;
                }
            }
        }
        // With no job-site match, a lone villager in the box is taken at any distance inside it.
        if (villagers.size() == 1) {
            return villagers.get(0);
        }
        Villager closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Villager v : villagers) {
            double d = v.distanceToSqr(lecternPos.getX() + 0.5, lecternPos.getY() + 0.5, lecternPos.getZ() + 0.5);
            // distanceToSqr is squared, so 16.0 limits this choice to within 4 blocks of the
            // lectern's centre; returns null if none qualifies.
            if (d < closestDist && d <= 16.0) {
                closestDist = d;
                closest = v;
            }
        }
        return closest;
    }

    /**
     * Empty or absent offers count as not traded, so a fresh villager can always be set.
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
     * Lines are tried in order and the first one that resolves to an enchantment wins. Its level
     * falls back to the maximum when absent or out of range: "fortune 7" becomes fortune 3,
     * "unbreaking" becomes unbreaking at its maximum.
     */
    public static MatchResult findMatchingEnchantment(ServerLevel level, List<String> lines) {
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
                    // A digit run too large for an int throws here; the level stays -1, which then
                    // selects the maximum.
                    requestedLevel = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException ignored) {}
            } else {
                textQuery = cleaned;
            }

            // A line like "- 5" leaves an empty name and is skipped rather than matching
            // everything.
            if (textQuery.isEmpty()) continue;

            Holder.Reference<Enchantment> bestMatch = findEnchantmentHolder(allEnchantments, textQuery);
            if (bestMatch != null) {
                Enchantment ench = bestMatch.value();
                int maxLevel = ench.getMaxLevel();
                int minLevel = ench.getMinLevel();
                int selectedLevel;

                if (requestedLevel < minLevel || requestedLevel > maxLevel) {
                    selectedLevel = maxLevel;
                } else {
                    selectedLevel = requestedLevel;
                }
                return new MatchResult(bestMatch, selectedLevel);
            }
        }
        return null;
    }

    /**
     * Ranks candidates in tiers: 1 is an exact match, 2 a prefix match, 3 a prefix match with
     * non-alphanumerics removed, 4 a substring match. The best tier wins, ties go to the shorter
     * path, and equal lengths keep the earlier entry. "prot" is a prefix of protection (tier 2)
     * but only a substring of fire_protection (tier 4).
     */
    public static Holder.Reference<Enchantment> findEnchantmentHolder(List<Holder.Reference<Enchantment>> allEnchantments, String textQuery) {
        String q = textQuery.trim().toLowerCase(Locale.ROOT);
        // Lets spacing and punctuation differences match, e.g. "fire-aspect" and "fire_aspect"
        // both clean to "fireaspect".
        String qClean = q.replaceAll("[^a-z0-9]", "");
        // Turns underscores into spaces, so "fire prot" is a prefix of "fire protection" and lands
        // in tier 2.
        String qSpaced = q.replace("_", " ");

        Holder.Reference<Enchantment> bestMatch = null;
        int bestPriority = Integer.MAX_VALUE;
        int bestLength = Integer.MAX_VALUE;

        for (Holder.Reference<Enchantment> holder : allEnchantments) {
            Identifier id = holder.key().identifier();
            String path = id.getPath().toLowerCase(Locale.ROOT);
            String fullId = id.toString().toLowerCase(Locale.ROOT);
            // The display name is compared as well, so a query can match the shown name and not
            // only the registry path.
            String desc = holder.value().description().getString().toLowerCase(Locale.ROOT);

            String pathClean = path.replaceAll("[^a-z0-9]", "");
            String pathSpaced = path.replace("_", " ");
            String descClean = desc.replaceAll("[^a-z0-9]", "");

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

            // Strict comparisons mean the first holder seen keeps a tie of equal tier and length.
            if (priority < bestPriority || (priority == bestPriority && path.length() < bestLength)) {
                bestPriority = priority;
                bestLength = path.length();
                bestMatch = holder;
            }
        }
        return bestMatch;
    }

    /**
     * Picks the first enchanted-book offer among the last two, else the last offer, else appends
     * to an empty list. With five offers, indexes 3 and 4 are checked; if neither is a book trade,
     * index 4 is replaced.
     */
    public static boolean applyEnchantedBookTrade(Villager villager, Holder.Reference<Enchantment> holder, int level) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null) {
            offers = new MerchantOffers();
        }

        ItemStack bookStack = EnchantmentHelper.createBook(new EnchantmentInstance(holder, level));
        // Uses the same price function as the success message, so the price shown matches the
        // trade.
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

        // The trade costs emeralds plus one plain book and yields the enchanted book.
        MerchantOffer newOffer = new MerchantOffer(
                new ItemCost(Items.EMERALD, emeraldCost),
                Optional.of(new ItemCost(Items.BOOK)),
                bookStack,
                12,   // max uses
                1,    // experience reward
                0.05f // price multiplier
        );

        // A new list is filled and set on the villager as a whole, rather than the existing offers
        // being edited in place.
        MerchantOffers updatedOffers = new MerchantOffers();
        updatedOffers.addAll(offers);

        // For a non-empty list, targetIndex always falls inside the copy, so appending happens
        // only when the villager had no offers.
        if (targetIndex >= 0 && targetIndex < updatedOffers.size()) {
            updatedOffers.set(targetIndex, newOffer);
        } else {
            updatedOffers.add(newOffer);
        }

        villager.setOffers(updatedOffers);
        return true;
    }

    /**
     * Plays happy particles and the yes sound one block above the villager's feet, then makes it
     * glow for 200 ticks with no ambient particles or icon. It then sends a green chat message
     * with the name, level and recomputed price.
     */
    private static void sendSuccess(ServerLevel serverLevel, Player player, Villager villager, MatchResult match) {
        serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                villager.getX(), villager.getY() + 1.0, villager.getZ(), 15, 0.5, 0.5, 0.5, 0.02);
        serverLevel.playSound(null, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0f, 1.0f);
        villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));

        String enchName = match.holder().value().description().getString();
        int lowestCost = getLowestPrice(match.holder(), match.level());
        player.sendSystemMessage(Component.literal("§a[Librarian Filter] Updated trade to: " +
                enchName + " " + match.level() + " (" + lowestCost + " Emeralds - Lowest Price)"));
    }

    /**
     * Effects appear at the villager when one is known, else just above the lectern's centre. A
     * red chat message is always sent, even when both positions are null.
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
        player.sendSystemMessage(Component.literal("§c[Librarian Filter] " + reason));
    }
}
