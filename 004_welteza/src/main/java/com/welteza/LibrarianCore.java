/*
 * Rewrites one trade of a nearby villager into an enchanted-book offer chosen by the text on a
 * sign beside the clicked block, at a fixed price for each enchantment level. handleRightClick
 * drives the whole path. It finds the sign with findAttachedSign and getSignLines and the villager
 * with findAssignedVillager, then checks the profession and hasTradedForCurrentLevel. It resolves
 * the sign text through findMatchingEnchantment and findEnchantmentHolder and writes the offer
 * with applyEnchantedBookTrade. getLowestPrice supplies the emerald count both for the offer and
 * for the success message, so the two agree. No state is kept between calls; the only shared data
 * are the static pattern and the price table.
 */
package com.welteza;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1890;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3715;
import net.minecraft.class_3852;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8242;
import net.minecraft.class_9306;
import net.minecraft.class_9636;

public class LibrarianCore {

    /**
     * level is either the requested level, when it lies between the enchantment's method_8187 and
     * method_8183 values, or method_8183 itself.
     */
    public record MatchResult(class_6880.class_6883<class_1887> holder, int level) {}

    /**
     * Splits a trailing number off a line: the lazy first group ends at the run of spaces, dashes,
     * underscores or colons that sits directly before the final digits, so "bane_of_arthropods_4"
     * gives "bane_of_arthropods" and 4, and "Sharpness 5" gives "Sharpness" and 5; lines without a
     * trailing number don't match.
     */
    private static final Pattern LEVEL_PATTERN = Pattern.compile("^(.*?)[\\s\\-_:]+(\\d+)$");

    /**
     * Keyed by the lowercased registry path only, so the namespace is ignored; getLowestPrice
     * consults it only when the level equals the enchantment's method_8183 value.
     */
    public static final Map<String, Integer> LOWEST_PRICES_FOR_MAX_LEVEL = Map.ofEntries(
            Map.entry("efficiency", 17), Map.entry("sharpness", 17),
            Map.entry("smite", 17), Map.entry("bane_of_arthropods", 17),
            Map.entry("power", 17), Map.entry("impaling", 17),
            Map.entry("density", 17),
            Map.entry("protection", 14), Map.entry("fire_protection", 14),
            Map.entry("feather_falling", 14), Map.entry("blast_protection", 14),
            Map.entry("projectile_protection", 14), Map.entry("piercing", 14),
            Map.entry("breach", 14),
            Map.entry("unbreaking", 11), Map.entry("fortune", 11),
            Map.entry("looting", 11), Map.entry("respiration", 11),
            Map.entry("quick_charge", 11), Map.entry("depth_strider", 11),
            Map.entry("thorns", 11), Map.entry("sweeping_edge", 11),
            Map.entry("loyalty", 11), Map.entry("riptide", 11),
            Map.entry("luck_of_the_sea", 11), Map.entry("lure", 11),
            Map.entry("soul_speed", 22), Map.entry("swift_sneak", 22),
            Map.entry("wind_burst", 22),
            Map.entry("fire_aspect", 8), Map.entry("knockback", 8),
            Map.entry("punch", 8),
            Map.entry("frost_walker", 16),
            Map.entry("silk_touch", 5), Map.entry("infinity", 5),
            Map.entry("flame", 5), Map.entry("aqua_affinity", 5),
            Map.entry("multishot", 5), Map.entry("channeling", 5),
            Map.entry("mending", 10), Map.entry("binding_curse", 10),
            Map.entry("vanishing_curse", 10)
    );

    /**
     * Returns the table price when level equals method_8183 and the path is listed; otherwise 2 +
     * 3 × level, doubled when method_40220 reports field_51546, then clamped to 1..64. For
     * example, level 3 gives 11, or 22 doubled; level 20 doubled gives 124, clamped to 64; level 0
     * gives 2.
     */
    public static int getLowestPrice(class_6880.class_6883<class_1887> holder, int level) {
        String path = holder.method_40237().method_29177().method_12832().toLowerCase(Locale.ROOT);
        class_1887 enchantment = holder.comp_349();
        if (level == enchantment.method_8183() && LOWEST_PRICES_FOR_MAX_LEVEL.containsKey(path)) {
            return LOWEST_PRICES_FOR_MAX_LEVEL.get(path);
        }
        boolean isDoublePrice = holder.method_40220(class_9636.field_51546);
        int cost = 2 + (3 * level);
        if (isDoublePrice) {
            cost *= 2;
        }
        return Math.max(1, Math.min(64, cost));
    }

    public static class_1269 handleRightClick(class_1657 player, class_1937 level, class_2338 clickedPos, class_1268 hand) {
        // Any other hand passes straight through with field_5811, so only one hand's event does
        // the work.
        if (hand != class_1268.field_5808) return class_1269.field_5811;

        class_2680 clickedState = level.method_8320(clickedPos);
        // Only field_16330 blocks are handled; anything else passes with field_5811.
        if (!clickedState.method_27852(class_2246.field_16330)) return class_1269.field_5811;

        class_2625 signEntity = findAttachedSign(level, clickedPos, clickedState);
        if (signEntity == null) return class_1269.field_5811;

        List<String> rawLines = getSignLines(signEntity);
        // findAttachedSign can fall back to a sign with no text, so a blank sign must still be
        // rejected here and the click left unhandled.
        boolean hasText = rawLines.stream().anyMatch(s -> !s.isBlank());
        if (!hasText) return class_1269.field_5811;

        // The checks above run the same way on both sides, so when method_8608 is true the click
        // is claimed with field_5812 without doing any server work; everything below relies on the
        // cast to class_3218.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        class_3218 serverLevel = (class_3218) level;

        class_1646 villager = findAssignedVillager(serverLevel, clickedPos);
        if (villager == null) {
            sendFailure(serverLevel, player, null, clickedPos, "No villager found with this lectern as their job station.");
            return class_1269.field_5812;
        }

        // A field_17051 profession is replaced in the villager data by the registry's field_17060
        // entry before the check below, so such a villager passes; if the lookup is empty it stays
        // field_17051 and is rejected.
        class_6880<class_3852> profHolder = villager.method_7231().comp_3521();
        if (profHolder.method_40225(class_3852.field_17051)) {
            Optional<class_6880.class_6883<class_3852>> opt = serverLevel.method_30349().method_30530(class_7924.field_41234).method_46746(class_3852.field_17060);
            if (opt.isPresent()) {
                profHolder = opt.get();
                villager.method_7195(villager.method_7231().method_16921(profHolder));
            }
        }
        if (!profHolder.method_40225(class_3852.field_17060)) {
            sendFailure(serverLevel, player, villager, clickedPos, "Workstation must belong to a Librarian.");
            return class_1269.field_5812;
        }

        // Any offer with a positive method_8249 count blocks the rewrite.
        if (hasTradedForCurrentLevel(villager)) {
            sendFailure(serverLevel, player, villager, clickedPos, "Villager has already been traded with at their current level.");
            return class_1269.field_5812;
        }

        // On failure, all sign lines are joined with commas so the player sees what was searched
        // for.
        MatchResult match = findMatchingEnchantment(serverLevel, rawLines);
        if (match == null) {
            String filterSummary = String.join(", ", rawLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList());
            sendFailure(serverLevel, player, villager, clickedPos, "No matching enchantment found for: " + filterSummary);
            return class_1269.field_5812;
        }

        boolean updated = applyEnchantedBookTrade(villager, match.holder(), match.level());
        if (!updated) {
            sendFailure(serverLevel, player, villager, clickedPos, "Failed to update villager trades.");
            return class_1269.field_5812;
        }

        // The success message recomputes the price with getLowestPrice from the same holder and
        // level, matching the value written into the offer.
        sendSuccess(serverLevel, player, villager, match);
        return class_1269.field_5812;
    }

    /**
     * Candidate order: the offset along the facing, then offsets along directions derived from it
     * by method_10153, method_10170 and method_10160; without that property, every direction in
     * field_11062. The method_10084 and method_10074 offsets come last in both cases.
     */
    public static class_2625 findAttachedSign(class_1937 level, class_2338 lecternPos, class_2680 lecternState) {
        List<class_2338> candidates = new ArrayList<>();
        if (lecternState.method_28498(class_3715.field_16404)) {
            class_2350 lecternFacing = lecternState.method_11654(class_3715.field_16404);
            candidates.add(lecternPos.method_10093(lecternFacing));
            candidates.add(lecternPos.method_10093(lecternFacing.method_10153()));
            candidates.add(lecternPos.method_10093(lecternFacing.method_10170()));
            candidates.add(lecternPos.method_10093(lecternFacing.method_10160()));
        } else {
            for (class_2350 dir : class_2350.class_2353.field_11062) {
                candidates.add(lecternPos.method_10093(dir));
            }
        }
        candidates.add(lecternPos.method_10084());
        candidates.add(lecternPos.method_10074());

        // The first sign with any non-blank line wins at once; otherwise the first blank sign seen
        // is kept as a fallback, and null means no candidate held a sign.
        class_2625 fallbackSign = null;
        for (class_2338 pos : candidates) {
            if (level.method_8321(pos) instanceof class_2625 sign) {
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
     * Reads up to four lines from the side chosen by true, trimmed, dropping blanks, so line
     * positions are not kept; the false side is read only when the first side yields nothing, and
     * the two are never merged.
     */
    public static List<String> getSignLines(class_2625 sign) {
        List<String> lines = new ArrayList<>();
        class_8242 frontText = sign.method_49843(true);
        for (int i = 0; i < 4; i++) {
            String line = frontText.method_49859(i, false).getString().trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            class_8242 backText = sign.method_49843(false);
            for (int i = 0; i < 4; i++) {
                String line = backText.method_49859(i, false).getString().trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    public static class_1646 findAssignedVillager(class_3218 level, class_2338 lecternPos) {
        // The box grows the block's box by 16 in each direction, and only candidates passing
        // method_5805 are kept.
        class_238 box = new class_238(lecternPos).method_1014(16.0D);
        List<class_1646> villagers = level.method_8390(class_1646.class, box, candidate -> candidate.method_5805());

        // First pass: a villager whose field_18439 memory names both this dimension and this exact
        // position wins regardless of distance.
        for (class_1646 v : villagers) {
            Optional<class_4208> jobSite = v.method_18868().method_18904(class_4140.field_18439);
            if (jobSite.isPresent()) {
                class_4208 pos = jobSite.get();
                if (pos.comp_2207().equals(level.method_27983()) && pos.comp_2208().equals(lecternPos)) {
                    return v;
                }
            }
        }

        // With exactly one candidate in the box, it is used even when its memory is absent or
        // points elsewhere.
        if (villagers.size() == 1) {
            return villagers.get(0);
        }

        // Otherwise the candidate with the lowest method_5649 value to the block centre is chosen,
        // but only if that value is at most 16.0. Ties keep the earlier entry, and an empty list
        // or all-too-far candidates return null.
        class_1646 closest = null;
        double closestDist = Double.MAX_VALUE;
        for (class_1646 v : villagers) {
            double d = v.method_5649(lecternPos.method_10263() + 0.5, lecternPos.method_10264() + 0.5, lecternPos.method_10260() + 0.5);
            if (d < closestDist && d <= 16.0) {
                closestDist = d;
                closest = v;
            }
        }
        return closest;
    }

    public static boolean hasTradedForCurrentLevel(class_1646 villager) {
        class_1916 offers = villager.method_8264();
        // A null or empty offer list counts as untraded.
        if (offers == null || offers.isEmpty()) return false;
        for (class_1914 offer : offers) {
            if (offer.method_8249() > 0) {
                return true;
            }
        }
        return false;
    }

    public static MatchResult findMatchingEnchantment(class_3218 level, List<String> lines) {
        // The registry is listed once per call and reused for every line.
        class_2378<class_1887> registry = level.method_30349().method_30530(class_7924.field_41265);
        List<class_6880.class_6883<class_1887>> allEnchantments = registry.method_42017().toList();

        // Lines are tried in order and the first that resolves decides the result; later lines are
        // ignored even if they would match better.
        for (String line : lines) {
            String cleaned = line.trim();
            if (cleaned.isEmpty()) continue;

            Matcher matcher = LEVEL_PATTERN.matcher(cleaned);
            int requestedLevel = -1;
            String textQuery;

            if (matcher.matches()) {
                textQuery = matcher.group(1).trim();
                // A digit run too long for int throws here and requestedLevel stays -1, as if no
                // level had been written.
                try {
                    requestedLevel = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException ignored) {}
            } else {
                textQuery = cleaned;
            }

            // A line such as "- 5" matches the pattern with an empty name and is skipped.
            if (textQuery.isEmpty()) continue;

            class_6880.class_6883<class_1887> bestMatch = findEnchantmentHolder(allEnchantments, textQuery);
            if (bestMatch != null) {
                class_1887 ench = bestMatch.comp_349();
                int maxLevel = ench.method_8183();
                int minLevel = ench.method_8187();
                
                int selectedLevel;
                // Example: with method_8187 of 1 and method_8183 of 5, "Sharpness 3" keeps 3,
                // while "Sharpness 9" or "Sharpness 0" becomes 5.
                if (requestedLevel >= minLevel && requestedLevel <= maxLevel) {
                    selectedLevel = requestedLevel;
                } else {
                    selectedLevel = maxLevel; // Default to max unless level is explicitly specified
                }

                return new MatchResult(bestMatch, selectedLevel);
            }
        }
        return null;
    }

    /**
     * Scores each holder against the query in four tiers: exact equality, plain prefix, prefix
     * after stripping non-alphanumerics, then substring. The lower tier wins; within a tier the
     * shorter path wins, and equal lengths keep the first one seen. Holders matching nothing are
     * skipped, and null is returned if none match.
     */
    public static class_6880.class_6883<class_1887> findEnchantmentHolder(List<class_6880.class_6883<class_1887>> allEnchantments, String textQuery) {
        String q = textQuery.trim().toLowerCase(Locale.ROOT);
        // qClean drops spaces and punctuation, so "Bane of Arthropods" becomes "baneofarthropods"
        // and equals the cleaned path of "bane_of_arthropods" at tier 1.
        String qClean = q.replaceAll("[^a-z0-9]", "");
        String qSpaced = q.replace("_", " ");

        class_6880.class_6883<class_1887> bestMatch = null;
        int bestPriority = Integer.MAX_VALUE;
        int bestLength = Integer.MAX_VALUE;

        for (class_6880.class_6883<class_1887> holder : allEnchantments) {
            class_2960 id = holder.method_40237().method_29177();
            String path = id.method_12832().toLowerCase(Locale.ROOT);
            String fullId = id.toString().toLowerCase(Locale.ROOT);
            // desc is the lowercased text of comp_2686, so display text can match as well as ids.
            String desc = holder.comp_349().comp_2686().getString().toLowerCase(Locale.ROOT);

            String pathClean = path.replaceAll("[^a-z0-9]", "");
            String pathSpaced = path.replace("_", " ");
            String descClean = desc.replaceAll("[^a-z0-9]", "");

            int priority;
            if (path.equals(q) || pathSpaced.equals(qSpaced) || pathClean.equals(qClean) || desc.equals(q) || fullId.equals(q)) {
                priority = 1; // Exact match
            } else if (path.startsWith(q) || pathSpaced.startsWith(qSpaced) || desc.startsWith(q) || fullId.startsWith(q)) {
                priority = 2; // Starts with
            } else if (!qClean.isEmpty() && (pathClean.startsWith(qClean) || descClean.startsWith(qClean))) {
                priority = 3; // Clean matches starts with
            } else if (path.contains(q) || pathSpaced.contains(qSpaced) || desc.contains(q) || (!qClean.isEmpty() && pathClean.contains(qClean))) {
                priority = 4; // Contains
            } else {
                continue;
            }

            // Example: the query "fire" prefix-matches both "fire_aspect" and "fire_protection" at
            // tier 2, and the 11-character path beats the 15-character one.
            if (priority < bestPriority || (priority == bestPriority && path.length() < bestLength)) {
                bestPriority = priority;
                bestLength = path.length();
                bestMatch = holder;
            }
        }
        return bestMatch;
    }

    /**
     * Picks the slot to overwrite: among the last two offers, the first whose method_8250 item is
     * field_8598, else the last offer. With five offers, slots 3 and 4 are checked; with no offers
     * the index stays -1 and the new offer is appended.
     */
    public static boolean applyEnchantedBookTrade(class_1646 villager, class_6880.class_6883<class_1887> holder, int level) {
        class_1916 offers = villager.method_8264();
        if (offers == null) {
            offers = new class_1916();
        }

        class_1799 bookStack = class_1890.method_61711(new class_1889(holder, level));

        int emeraldCost = getLowestPrice(holder, level);
        int targetIndex = -1;
        if (!offers.isEmpty()) {
            int size = offers.size();
            int startIndex = Math.max(0, size - 2);
            for (int i = startIndex; i < size; i++) {
                if (offers.get(i).method_8250().method_31574(class_1802.field_8598)) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex == -1) {
                targetIndex = size - 1;
            }
        }

        // The first cost is emeraldCost of field_8687, and the second is field_8529 with no
        // explicit count.
        class_1914 newOffer = new class_1914(
                new class_9306(class_1802.field_8687, emeraldCost),
                Optional.of(new class_9306(class_1802.field_8529)),
                bookStack,
                12,
                1,
                0.05F
        );

        // The offers are copied into a new class_1916 and passed to method_16917 rather than
        // edited in place; a null list from method_8264 has already been replaced by an empty one.
        class_1916 updatedOffers = new class_1916();
        updatedOffers.addAll(offers);

        // The bounds check also routes the targetIndex of -1 case to an append.
        if (targetIndex >= 0 && targetIndex < updatedOffers.size()) {
            updatedOffers.set(targetIndex, newOffer);
        } else {
            updatedOffers.add(newOffer);
        }

        villager.method_16917(updatedOffers);
        return true;
    }

    /**
     * Spawns field_11211 particles and plays field_14815 one block above the villager, applies a
     * field_5912 class_1293 lasting 200, then messages the player.
     */
    private static void sendSuccess(class_3218 serverLevel, class_1657 player, class_1646 villager, MatchResult match) {
        serverLevel.method_65096(
                class_2398.field_11211,
                villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(),
                15, 0.5, 0.5, 0.5, 0.02
        );
        serverLevel.method_43128(
                null, villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(),
                class_3417.field_14815, class_3419.field_15254, 1.0F, 1.0F
        );
        villager.method_6092(new class_1293(
                class_1294.field_5912, 200, 0, false, false
        ));

        String enchName = match.holder().comp_349().comp_2686().getString();
        int lowestCost = getLowestPrice(match.holder(), match.level());
        player.method_7353(class_2561.method_43470("§a[Librarian Filter] Updated trade to: " + enchName + " " + match.level() + " (" + lowestCost + " Emeralds - Lowest Price)"), false);
    }

    /**
     * Effects go to the villager when there is one, else to the block centre one above
     * fallbackPos; the chat message is always sent, even when both are null.
     */
    private static void sendFailure(class_3218 serverLevel, class_1657 player, class_1646 villager, class_2338 fallbackPos, String reason) {
        if (villager != null) {
            serverLevel.method_65096(
                    class_2398.field_11231,
                    villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(),
                    8, 0.4, 0.4, 0.4, 0.02
            );
            serverLevel.method_43128(
                    null, villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(),
                    class_3417.field_15008, class_3419.field_15254, 1.0F, 1.0F
            );
        } else if (fallbackPos != null) {
            serverLevel.method_65096(
                    class_2398.field_11231,
                    fallbackPos.method_10263() + 0.5, fallbackPos.method_10264() + 1.0, fallbackPos.method_10260() + 0.5,
                    5, 0.3, 0.3, 0.3, 0.02
            );
            serverLevel.method_43128(
                    null, fallbackPos.method_10263() + 0.5, fallbackPos.method_10264() + 1.0, fallbackPos.method_10260() + 0.5,
                    class_3417.field_15008, class_3419.field_15254, 1.0F, 1.0F
            );
        }
        player.method_7353(class_2561.method_43470("§c[Librarian Filter] " + reason), false);
    }
}
