/*
 * Lets a player retarget a lectern villager's book trade by writing an enchantment name on a sign
 * next to the lectern and right-clicking the lectern. handleRightClick drives the flow. It finds a
 * sign through findAttachedSign and getSignLines and locates the villager whose job-site memory
 * points at that lectern. It refuses if hasTradedForCurrentLevel reports a used offer, resolves
 * the text with findMatchingEnchantment and findEnchantmentHolder, then overwrites an offer with
 * applyEnchantedBookTrade. getLowestPrice sets the emerald cost for both the new offer and the
 * sendSuccess message. Nothing is kept between calls; every click rereads the world.
 */
package com.welteza;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibrarianCore {

    /**
     * Pairs the registry entry chosen from the sign with the level already validated against that
     * entry's min and max, so callers never range-check it again.
     */
    public record MatchResult(net.minecraft.class_6880.class_6883<net.minecraft.class_1887> holder, int level) {}

    /**
     * Splits a trailing number off a name: "Sharpness 5" gives "Sharpness" and "5", and
     * "fire_aspect_2" gives "fire_aspect" and "2". The lazy first group still keeps "aspect"
     * because "aspect_2" is not all digits.
     */
    private static final Pattern LEVEL_PATTERN = Pattern.compile("^(.*?)[\\s\\-_:]+(\\d+)$");

    /**
     * Keyed by lowercase registry path without namespace; a value is used only when the requested
     * level equals the entry's max level.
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
     * At max level with a listed path the table wins. Otherwise the cost is 2 + 3 × level, doubled
     * for entries in the field_51546 tag, then clamped to 1..64. Level 3 gives 11, or 22 when
     * doubled. An unlisted level-21 doubled entry would give 130 and is clamped to 64.
     */
    public static int getLowestPrice(net.minecraft.class_6880.class_6883<net.minecraft.class_1887> holder, int level) {
        String path = holder.method_40237().method_29177().method_12832().toLowerCase(Locale.ROOT);
        net.minecraft.class_1887 enchantment = holder.comp_349();

        if (level == enchantment.method_8183() && LOWEST_PRICES_FOR_MAX_LEVEL.containsKey(path)) {
            return LOWEST_PRICES_FOR_MAX_LEVEL.get(path);
        }

        boolean isDoublePrice = holder.method_40220(net.minecraft.class_9636.field_51546);
        int cost = 2 + (3 * level);
        if (isDoublePrice) {
            cost *= 2;
        }

        return Math.max(1, Math.min(64, cost));
    }

    public static net.minecraft.class_1269 handleRightClick(net.minecraft.class_1657 player, net.minecraft.class_1937 level, net.minecraft.class_2338 clickedPos, net.minecraft.class_1268 hand) {
        // Only the field_5808 hand proceeds, so a second call for the other hand is passed through
        // rather than acting twice.
        if (hand != net.minecraft.class_1268.field_5808) {
            return net.minecraft.class_1269.field_5811;
        }

        net.minecraft.class_2680 clickedState = level.method_8320(clickedPos);
        if (!clickedState.method_27852(net.minecraft.class_2246.field_16330)) {
            return net.minecraft.class_1269.field_5811;
        }

        net.minecraft.class_2625 signEntity = findAttachedSign(level, clickedPos, clickedState);
        if (signEntity == null) {
            return net.minecraft.class_1269.field_5811;
        }

        // Lines come back trimmed and non-empty, so this check is false only when no candidate
        // sign has any text.
        List<String> rawLines = getSignLines(signEntity);
        boolean hasText = rawLines.stream().anyMatch(s -> !s.isBlank());
        if (!hasText) {
            return net.minecraft.class_1269.field_5811;
        }

        // On the method_8608 side the click is claimed with field_5812 but nothing else happens.
        // The cast to class_3218 below relies on this branch having returned first.
        if (level.method_8608()) {
            return net.minecraft.class_1269.field_5812;
        }

        // Every outcome from here returns field_5812, failures included, so the click is always
        // consumed once a sign with text is found.
        net.minecraft.class_3218 serverLevel = (net.minecraft.class_3218) level;
        net.minecraft.class_1646 villager = findAssignedVillager(serverLevel, clickedPos);

        if (villager == null) {
            sendFailure(serverLevel, player, null, clickedPos, "No villager found with this lectern as their job station.");
            return net.minecraft.class_1269.field_5812;
        }

        if (hasTradedForCurrentLevel(villager)) {
            sendFailure(serverLevel, player, villager, clickedPos, "Villager has already been traded with at their current level.");
            return net.minecraft.class_1269.field_5812;
        }

        MatchResult match = findMatchingEnchantment(serverLevel, rawLines);
        if (match == null) {
            // Only the non-blank sign lines are echoed, joined with commas, so the player sees
            // exactly what was searched.
            String filterSummary = String.join(", ", rawLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList());
            sendFailure(serverLevel, player, villager, clickedPos, "No matching enchantment found in game registry for: " + filterSummary);
            return net.minecraft.class_1269.field_5812;
        }

        boolean updated = applyEnchantedBookTrade(villager, match.holder(), match.level());
        if (!updated) {
            sendFailure(serverLevel, player, villager, clickedPos, "Failed to update villager trades.");
            return net.minecraft.class_1269.field_5812;
        }

        sendSuccess(serverLevel, player, villager, match);
        return net.minecraft.class_1269.field_5812;
    }

    /**
     * Candidates are tried in this order: the neighbour in the lectern's facing direction and the
     * one at facing.method_10153(), then each direction in field_11062 not already listed, then
     * method_10084 and method_10074. The first sign with text wins. If none has text, the first
     * blank sign is returned, and null only when no neighbour is a sign.
     */
    public static net.minecraft.class_2625 findAttachedSign(net.minecraft.class_1937 level, net.minecraft.class_2338 lecternPos, net.minecraft.class_2680 lecternState) {
        List<net.minecraft.class_2338> candidates = new ArrayList<>();

        // The property check avoids reading a facing value from a state that lacks it; without it
        // only the fixed direction list is searched.
        if (lecternState.method_28498(net.minecraft.class_3715.field_16404)) {
            net.minecraft.class_2350 facing = lecternState.method_11654(net.minecraft.class_3715.field_16404);
            candidates.add(lecternPos.method_10093(facing));
            candidates.add(lecternPos.method_10093(facing.method_10153()));
        }

        for (net.minecraft.class_2350 dir : net.minecraft.class_2350.class_2353.field_11062) {
            net.minecraft.class_2338 p = lecternPos.method_10093(dir);
            if (!candidates.contains(p)) {
                candidates.add(p);
            }
        }
        candidates.add(lecternPos.method_10084());
        candidates.add(lecternPos.method_10074());

        net.minecraft.class_2625 fallbackSign = null;
        for (net.minecraft.class_2338 pos : candidates) {
            if (level.method_8321(pos) instanceof net.minecraft.class_2625 sign) {
                List<String> lines = getSignLines(sign);
                if (lines.stream().anyMatch(s -> !s.isBlank())) {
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
     * Reads the method_49853 side first and falls back to method_49854 only when the first side
     * has no non-blank line. Text on both sides therefore never mixes, and the result may be
     * empty.
     */
    public static List<String> getSignLines(net.minecraft.class_2625 signEntity) {
        List<String> lines = new ArrayList<>();
        for (net.minecraft.class_2561 c : signEntity.method_49853().method_49877(false)) {
            String s = c.getString().trim();
            if (!s.isEmpty()) {
                lines.add(s);
            }
        }
        if (lines.isEmpty()) {
            for (net.minecraft.class_2561 c : signEntity.method_49854().method_49877(false)) {
                String s = c.getString().trim();
                if (!s.isEmpty()) {
                    lines.add(s);
                }
            }
        }
        return lines;
    }

    public static net.minecraft.class_1646 findAssignedVillager(net.minecraft.class_3218 serverLevel, net.minecraft.class_2338 lecternPos) {
        // The box spans 48 blocks beyond the lectern on every axis, so a villager whose job site
        // is this lectern but who stands farther away is reported as missing.
        net.minecraft.class_238 searchBox = new net.minecraft.class_238(lecternPos).method_1014(48.0);
        List<net.minecraft.class_1646> villagers = serverLevel.method_18467(net.minecraft.class_1646.class, searchBox);

        for (net.minecraft.class_1646 candidate : villagers) {
            Optional<net.minecraft.class_4208> jobSiteOpt = candidate.method_18868().method_18904(net.minecraft.class_4140.field_18439);
            if (jobSiteOpt.isPresent()) {
                net.minecraft.class_4208 globalPos = jobSiteOpt.get();
                // Both dimension and position must match, so a lectern at the same coordinates in
                // another dimension does not claim this villager.
                if (globalPos.comp_2207().equals(serverLevel.method_27983()) && globalPos.comp_2208().equals(lecternPos)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Null or empty offers count as untouched. At level 1 with method_19269() equal to 0, any
     * offer with a positive method_8249 value counts as traded. Otherwise only the newest tier is
     * inspected: with 4 offers, indices 2 and 3; with 3 offers, only index 2.
     */
    public static boolean hasTradedForCurrentLevel(net.minecraft.class_1646 villager) {
        net.minecraft.class_1916 offers = villager.method_8264();
        if (offers == null || offers.isEmpty()) {
            return false;
        }

        int level = villager.method_7231().comp_3522();
        if (level == 1 && villager.method_19269() == 0) {
            for (net.minecraft.class_1914 offer : offers) {
                if (offer.method_8249() > 0) {
                    return true;
                }
            }
            return false;
        }

        int size = offers.size();
        if (size % 2 == 0 && size >= 2) {
            return offers.get(size - 1).method_8249() > 0 || offers.get(size - 2).method_8249() > 0;
        }
        return offers.get(size - 1).method_8249() > 0;
    }

    /**
     * Lines are tried top to bottom and the first one that resolves wins, so later lines act as
     * fallbacks.
     */
    public static MatchResult findMatchingEnchantment(net.minecraft.class_3218 serverLevel, List<String> signLines) {
        net.minecraft.class_2378<net.minecraft.class_1887> registry = serverLevel.method_30349().method_30530(net.minecraft.class_7924.field_41265);
        List<net.minecraft.class_6880.class_6883<net.minecraft.class_1887>> allEnchantments = registry.method_42017().toList();

        for (String rawLine : signLines) {
            String cleaned = rawLine.trim();
            if (cleaned.isEmpty()) continue;

            // Text after the first ">" is dropped, so "Mending > spare" searches "Mending".
            if (cleaned.contains(">")) {
                cleaned = cleaned.split(">")[0].trim();
            }

            // Trailing dashes and colons are stripped, so "Unbreaking:" searches "Unbreaking".
            cleaned = cleaned.replaceAll("[-:]+$", "").trim();
            if (cleaned.isEmpty()) continue;

            int requestedLevel = 0;
            String textQuery = cleaned;

            Matcher levelMatcher = LEVEL_PATTERN.matcher(cleaned);
            if (levelMatcher.matches()) {
                textQuery = levelMatcher.group(1).trim();
                // A digit run too long for an int leaves requestedLevel at 0, which then falls
                // through to the max level below.
                try {
                    requestedLevel = Integer.parseInt(levelMatcher.group(2));
                } catch (NumberFormatException ignored) {
                }
            }

            if (textQuery.isEmpty()) {
                continue;
            }

            net.minecraft.class_6880.class_6883<net.minecraft.class_1887> bestMatch = findEnchantmentHolder(allEnchantments, textQuery);
            if (bestMatch != null) {
                net.minecraft.class_1887 ench = bestMatch.comp_349();
                int maxLevel = ench.method_8183();
                int minLevel = ench.method_8187();

                int selectedLevel;
                // A missing or out-of-range number selects the max level: "Power" and "Power 9"
                // both become Power at its max, while "Power 2" stays 2.
                if (requestedLevel >= minLevel && requestedLevel <= maxLevel) {
                    selectedLevel = requestedLevel;
                } else {
                    selectedLevel = maxLevel;
                }

                return new MatchResult(bestMatch, selectedLevel);
            }
        }
        return null;
    }

    public static net.minecraft.class_6880.class_6883<net.minecraft.class_1887> findEnchantmentHolder(
            List<net.minecraft.class_6880.class_6883<net.minecraft.class_1887>> allEnchantments,
            String textQuery) {
        // Each entry is matched against three forms of the query: as typed, with underscores
        // turned to spaces, and stripped to letters and digits. This lets "fire aspect",
        // "fire_aspect" and "fireaspect" match alike.
        String q = textQuery.trim().toLowerCase(Locale.ROOT);
        String qClean = q.replaceAll("[^a-z0-9]", "");
        String qSpaced = q.replace("_", " ");

        net.minecraft.class_6880.class_6883<net.minecraft.class_1887> bestMatch = null;
        int bestPriority = Integer.MAX_VALUE;
        int bestLength = Integer.MAX_VALUE;

        for (net.minecraft.class_6880.class_6883<net.minecraft.class_1887> holder : allEnchantments) {
            net.minecraft.class_2960 id = holder.method_40237().method_29177();
            String path = id.method_12832().toLowerCase(Locale.ROOT);
            String fullId = id.toString().toLowerCase(Locale.ROOT);
            // The description string from comp_2686 is matched as well, so the displayed name
            // works besides the registry path.
            String desc = holder.comp_349().comp_2686().getString().toLowerCase(Locale.ROOT);

            String pathClean = path.replaceAll("[^a-z0-9]", "");
            String pathSpaced = path.replace("_", " ");
            String descClean = desc.replaceAll("[^a-z0-9]", "");

            int priority;
            if (path.equals(q) || pathSpaced.equals(qSpaced) || pathClean.equals(qClean) || desc.equals(q) || fullId.equals(q)) {
                priority = 1; // Exact
            } else if (path.startsWith(q) || pathSpaced.startsWith(qSpaced) || desc.startsWith(q) || fullId.startsWith(q)) {
                priority = 2; // StartsWith
            } else if (!qClean.isEmpty() && (pathClean.startsWith(qClean) || descClean.startsWith(qClean))) {
                priority = 3; // Normalized prefix
            } else if (path.contains(q) || pathSpaced.contains(qSpaced) || desc.contains(q) || (!qClean.isEmpty() && pathClean.contains(qClean))) {
                priority = 4; // Contains
            } else {
                continue;
            }

            // A lower priority always wins, and a tie goes to the shorter path. For "fire", both
            // fire_aspect and fire_protection are prefix matches, and fire_aspect wins at 11
            // characters against 15. Equal priority and length keep the earlier registry entry.
            if (priority < bestPriority || (priority == bestPriority && path.length() < bestLength)) {
                bestPriority = priority;
                bestLength = path.length();
                bestMatch = holder;
            }
        }

        return bestMatch;
    }

    /**
     * A null offer list is treated as empty, so the new offer is simply appended.
     */
    public static boolean applyEnchantedBookTrade(net.minecraft.class_1646 villager, net.minecraft.class_6880.class_6883<net.minecraft.class_1887> holder, int level) {
        net.minecraft.class_1916 offers = villager.method_8264();
        if (offers == null) {
            offers = new net.minecraft.class_1916();
        }

        net.minecraft.class_1799 bookStack = net.minecraft.class_1890.method_61711(new net.minecraft.class_1889(holder, level));
        int emeraldCost = getLowestPrice(holder, level);

        // Only the last two offers are searched for a field_8598 result, and the first such offer
        // is replaced. If neither has one, the last offer is replaced: with 5 offers and no book
        // in indices 3 or 4, index 4 is overwritten. With no offers at all, targetIndex stays -1
        // and the offer is appended.
        int targetIndex = -1;
        if (!offers.isEmpty()) {
            int size = offers.size();
            int startIndex = Math.max(0, size - 2);
            for (int i = startIndex; i < size; i++) {
                if (offers.get(i).method_8250().method_31574(net.minecraft.class_1802.field_8598)) {
                    targetIndex = i;
                    break;
                }
            }

            if (targetIndex == -1) {
                targetIndex = size - 1;
            }
        }

        net.minecraft.class_1914 newOffer = new net.minecraft.class_1914(
                new net.minecraft.class_9306(net.minecraft.class_1802.field_8687, emeraldCost),
                Optional.of(new net.minecraft.class_9306(net.minecraft.class_1802.field_8529)),
                bookStack,
                12,
                1,
                0.05f
        );

        // A fresh list holding every existing offer plus the replacement is handed to
        // method_16917, rather than editing the list read from the villager.
        net.minecraft.class_1916 updatedOffers = new net.minecraft.class_1916();
        updatedOffers.addAll(offers);

        if (targetIndex >= 0 && targetIndex < updatedOffers.size()) {
            updatedOffers.set(targetIndex, newOffer);
        } else {
            updatedOffers.add(newOffer);
        }

        villager.method_16917(updatedOffers);
        return true;
    }

    /**
     * Effects are placed one block above the villager's position. The price is recomputed with
     * getLowestPrice from the same holder and level, so the message matches the cost just written
     * into the offer.
     */
    private static void sendSuccess(net.minecraft.class_3218 serverLevel, net.minecraft.class_1657 player, net.minecraft.class_1646 villager, MatchResult match) {
        serverLevel.method_65096(net.minecraft.class_2398.field_11211, villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(), 15, 0.5, 0.5, 0.5, 0.02);
        serverLevel.method_43128(null, villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(), net.minecraft.class_3417.field_14815, net.minecraft.class_3419.field_15254, 1.0f, 1.0f);

        String enchName = match.holder().comp_349().comp_2686().getString();
        int lowestCost = getLowestPrice(match.holder(), match.level());

        player.method_7353(net.minecraft.class_2561.method_43470("§a[Librarian Filter] Updated trade to: " + enchName + " " + match.level() + " (" + lowestCost + " Emeralds - Lowest Price)"), false);
    }

    /**
     * With a villager, effects appear above it. Without one, they appear centred over fallbackPos,
     * offset by 0.5 on x and z and raised by 1. If both are null only the chat message is sent.
     */
    private static void sendFailure(net.minecraft.class_3218 serverLevel, net.minecraft.class_1657 player, net.minecraft.class_1646 villager, net.minecraft.class_2338 fallbackPos, String reason) {
        if (villager != null) {
            serverLevel.method_65096(net.minecraft.class_2398.field_11231, villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(), 8, 0.4, 0.4, 0.4, 0.02);
            serverLevel.method_43128(null, villager.method_23317(), villager.method_23318() + 1.0, villager.method_23321(), net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15254, 1.0f, 1.0f);
        } else if (fallbackPos != null) {
            serverLevel.method_65096(net.minecraft.class_2398.field_11231, fallbackPos.method_10263() + 0.5, fallbackPos.method_10264() + 1.0, fallbackPos.method_10260() + 0.5, 5, 0.3, 0.3, 0.3, 0.02);
            serverLevel.method_43128(null, fallbackPos.method_10263() + 0.5, fallbackPos.method_10264() + 1.0, fallbackPos.method_10260() + 0.5, net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15254, 1.0f, 1.0f);
        }
        player.method_7353(net.minecraft.class_2561.method_43470("§c[Librarian Filter] " + reason), false);
    }
}
