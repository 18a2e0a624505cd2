/*
 * Rewrites a villager's trade offers based on the text of a sign placed beside its workstation
 * block. handleRightClick reads the sign lines and finds the villager whose job-site memory points
 * at the clicked block. It then either injects an enchanted-book offer (for librarians) or copies
 * an item offer, taken from the villager's current offers or sampled from its profession's trade
 * sets. Query text is matched loosely, in ranked tiers, against registry ids, display names,
 * translations and item components, helped by a JSON alias dictionary loaded once when the class
 * initializes. All members are static, and the alias dictionary is the only mutable shared state.
 */
package com.welteza;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;

/**
 * Stateless helper class apart from MULTILINGUAL_DICT, which the static initializer fills before
 * any method can read it; every other method works only on its arguments and the world objects
 * passed in.
 */
public class LibrarianCore_forge {

    /**
     * The level is already resolved by findMatchingEnchantment: either the level parsed from the
     * sign when it lies within the enchantment's min..max range, or the enchantment's max level.
     */
    public record MatchResult_forge(Holder.Reference<Enchantment> holder, int level) {}
    /**
     * offer is either one of the villager's existing offers or one freshly generated from a trade
     * set. level is the villager level whose trade set produced it, or the current level for an
     * existing offer. matchedQuery is the trimmed sign line that matched, which applyItemTrade
     * reuses to pick the slot to replace. displayName is the hover name of the first offer slot
     * that matched.
     */
    public record ItemMatchResult_forge(MerchantOffer offer, int level, String matchedQuery, String displayName) {}

    // --- Multilingual translation dictionary ---
    private static final Map<String, String> MULTILINGUAL_DICT = new HashMap<>();
    /**
     * Reads the bundled JSON resource as UTF-8 into a string-to-string map, lowercasing keys and
     * values with Locale.ROOT so lookups in canonicalizeQuery ignore case. A missing resource
     * leaves the map empty without logging. Entries with a null key or value are skipped. Two keys
     * that only differ in case collapse into one, and the later put wins.
     */
    private static void loadMultilingualDict() {
        try (InputStream is = LibrarianCore_forge.class.getResourceAsStream("/assets/librarian_filter/multilingual_translations.json")) {
            if (is != null) {
                // The result is held as Object and checked with instanceof so that a null result,
                // such as Gson returns for an empty stream, skips the copy loop instead of
                // throwing.
                Object rawMap = new Gson().fromJson(
                    new InputStreamReader(is, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType()
                );
                if (rawMap instanceof Map<?, ?> map) {
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            MULTILINGUAL_DICT.put(entry.getKey().toString().toLowerCase(Locale.ROOT), entry.getValue().toString().toLowerCase(Locale.ROOT));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged, and class initialization still completes; with an empty
            // or partly filled dictionary, canonicalizeQuery simply returns more queries
            // unchanged.
            Constants.LOG.warn("Failed to load multilingual translations: {}", e.getMessage());
        }
    }

    static {
        // Runs once at class load, so the dictionary is filled before handleRightClick or any
        // matcher can consult it.
        loadMultilingualDict();
    }

    /**
     * Trims and lowercases the query, then swaps it for its dictionary value only on a
     * whole-string key match; there is no partial or per-word lookup. Example: " Foo " becomes
     * "foo", and if "foo" is a key its mapped value is returned, otherwise "foo" itself. Null
     * gives "".
     */
    public static String canonicalizeQuery(String query) {
        if (query == null) return "";
        String q = query.trim().toLowerCase(Locale.ROOT);
        // The value can't be null here because the loader skipped null values, so containsKey
        // followed by get never yields null.
        if (MULTILINGUAL_DICT.containsKey(q)) {
            return MULTILINGUAL_DICT.get(q);
        }
        return q;
    }

    // Pattern to parse formats like "sharpness 3", "sharpness-3", "sharpness:3", "sharpness_3"
    private static final Pattern LEVEL_PATTERN = Pattern.compile("^(.*?)[\\s\\-_:]+(\\d+)$");

    // --- Enchantment lowest price database ---
    // For enchantments listed in the map, max-level price is explicitly set.
    // All other levels and enchantments use the calculated cost formula.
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
     * Returns the lowest emerald price to offer the requested enchantment/level.
     *
     * For enchantments listed in the database, max-level price is used directly.
     * Otherwise the cost formula 2 + 3 * level is used, doubled for enchantments
     * tagged with a double trade price, and clamped to 1..64.
     */
    public static int getLowestPrice(Holder.Reference<Enchantment> holder, int level) {
        // Only the identifier path is compared against the table, so the namespace is ignored, and
        // any enchantment whose path equals a table key gets that key's max-level price.
        String path = holder.key().identifier().getPath().toLowerCase(Locale.ROOT);
        Enchantment ench = holder.value();
        
        // The table applies only when the requested level equals the enchantment's max level.
        // Lower levels, and enchantments whose path is not a key, go to the formula below.
        if (level == ench.getMaxLevel() && LOWEST_PRICES_FOR_MAX_LEVEL.containsKey(path)) {
            return LOWEST_PRICES_FOR_MAX_LEVEL.get(path);
        }
        
        // Fallback to calculated formula
        boolean isDoublePrice = holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE);
        // Worked example: level 3 gives 2 + 9 = 11, or 22 when the enchantment carries the
        // double-trade-price tag. Level 30 gives 92, doubled to 184, which is then clamped to 64.
        int cost = 2 + 3 * level;
        if (isDoublePrice) cost *= 2;
        // The clamp keeps every computed price within 1..64 emeralds, whatever level is passed in.
        return Math.max(1, Math.min(64, cost));
    }

    public static String getItemDisplayName(Item item) {
        if (item == null) return "Unknown";
        // Uses the hover name of a fresh default stack, so the result is the item's plain name
        // without any custom name or component data.
        return item.getDefaultInstance().getHoverName().getString();
    }

    /**
     * Maps a workstation block to the profession key it belongs to. All four cauldron variants map
     * to leatherworker. Any other block returns null, which isWorkstationBlock and
     * handleRightClick treat as "not a workstation".
     */
    public static ResourceKey<VillagerProfession> getProfessionForWorkstation(BlockState state) {
        if (state.is(Blocks.LECTERN)) return VillagerProfession.LIBRARIAN;
        if (state.is(Blocks.COMPOSTER)) return VillagerProfession.FARMER;
        if (state.is(Blocks.LOOM)) return VillagerProfession.SHEPHERD;
        if (state.is(Blocks.BARREL)) return VillagerProfession.FISHERMAN;
        if (state.is(Blocks.SMOKER)) return VillagerProfession.BUTCHER;
        if (state.is(Blocks.BLAST_FURNACE)) return VillagerProfession.ARMORER;
        if (state.is(Blocks.SMITHING_TABLE)) return VillagerProfession.TOOLSMITH;
        if (state.is(Blocks.GRINDSTONE)) return VillagerProfession.WEAPONSMITH;
        if (state.is(Blocks.CARTOGRAPHY_TABLE)) return VillagerProfession.CARTOGRAPHER;
        if (state.is(Blocks.BREWING_STAND)) return VillagerProfession.CLERIC;
        if (state.is(Blocks.FLETCHING_TABLE)) return VillagerProfession.FLETCHER;
        if (state.is(Blocks.CAULDRON) || state.is(Blocks.WATER_CAULDRON) || state.is(Blocks.LAVA_CAULDRON) || state.is(Blocks.POWDER_SNOW_CAULDRON)) return VillagerProfession.LEATHERWORKER;
        if (state.is(Blocks.STONECUTTER)) return VillagerProfession.MASON;
        return null;
    }

    public static boolean isWorkstationBlock(BlockState state) {
        // True exactly when getProfessionForWorkstation recognises the block.
        return getProfessionForWorkstation(state) != null;
    }

    /**
     * Returns PASS (letting normal block use proceed) unless the click is main-hand, on a
     * workstation, with a sign carrying text next to it. Past those gates, every path returns
     * SUCCESS, so the click is consumed even when the update fails. Failures are reported to the
     * player through sendFailure instead of the return value.
     */
    public static InteractionResult handleRightClick(Player player, Level level, BlockPos clickedPos, InteractionHand hand) {
        // Only handle main-hand interactions.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        BlockState clickedState = level.getBlockState(clickedPos);

        // Only handle workstation blocks.
        if (!isWorkstationBlock(clickedState)) return InteractionResult.PASS;

        // Find a sign adjacent to or above/below this workstation.
        SignBlockEntity signEntity = findAttachedSign(level, clickedPos, clickedState);
        // findAttachedSign may return a blank fallback sign. The text check below sends such a
        // sign back to PASS, just like having no sign at all.
        if (signEntity == null) return InteractionResult.PASS;
        List<String> rawLines = getSignLines(signEntity);
        boolean hasText = rawLines.stream().anyMatch(s -> !s.isBlank());
        if (!hasText) return InteractionResult.PASS;

        // From here on, this is a workstation with an attached filter sign.
        // Consume the interaction on the client side.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ServerLevel serverLevel = (ServerLevel) level;

        // Find the assigned Villager
        Villager villager = findAssignedVillager(serverLevel, clickedPos);
        if (villager == null) {
            // There is no villager to animate, so the failure effects play at the workstation
            // position instead.
            sendFailure(serverLevel, player, null, clickedPos, Component.translatable("text.librarian_filter.no_villager"));
            return InteractionResult.SUCCESS;
        }

        // Kept in a local because the block below may replace it with the workstation's
        // profession, and the librarian check uses the updated holder.
        Holder<VillagerProfession> profHolder = villager.getVillagerData().profession();
        
        // If villager profession is NONE, try assigning the workstation's natural profession!
        if (profHolder.is(VillagerProfession.NONE)) {
            ResourceKey<VillagerProfession> workstationProf = getProfessionForWorkstation(clickedState);
            if (workstationProf != null) {
                Optional<Holder.Reference<VillagerProfession>> opt = serverLevel.registryAccess()
                        .lookupOrThrow(Registries.VILLAGER_PROFESSION)
                        .get(workstationProf);
                if (opt.isPresent()) {
                    profHolder = opt.get();
                    villager.setVillagerData(villager.getVillagerData().withProfession(profHolder));
                }
            }
        }

        // Checked after any profession assignment; a villager whose current-level offers have
        // already been used is refused without any change.
        if (hasTradedForCurrentLevel(villager)) {
            sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.already_traded"));
            return InteractionResult.SUCCESS;
        }

        // Profession/enchantment validation flow
        boolean isLibrarian = profHolder.is(VillagerProfession.LIBRARIAN);

        // Librarians try an enchantment first and only then an item. Because enchantment lookup
        // accepts prefixes and substrings, a librarian sign whose text contains a fragment of any
        // enchantment's name takes the book path and never reaches item search.
        if (isLibrarian) {
            // Try enchantment match first
            MatchResult_forge enchMatch = findMatchingEnchantment(serverLevel, rawLines);
            if (enchMatch != null) {
                // The matched level and holder go straight into the book offer; the price comes
                // from getLowestPrice inside applyEnchantedBookTrade.
                boolean updated = applyEnchantedBookTrade(villager, enchMatch.holder(), enchMatch.level());
                if (!updated) {
                    sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.update_failed"));
                    return InteractionResult.SUCCESS;
                }
                sendSuccess(serverLevel, player, villager, enchMatch);
                return InteractionResult.SUCCESS;
            }

            // Try item match
            ItemMatchResult_forge itemMatch = findMatchingItemTrade(serverLevel, villager, rawLines);
            if (itemMatch != null) {
                boolean updated = applyItemTrade(villager, itemMatch);
                if (!updated) {
                    sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.update_failed"));
                    return InteractionResult.SUCCESS;
                }
                sendItemSuccess(serverLevel, player, villager, itemMatch);
                return InteractionResult.SUCCESS;
            }

            // The summary joins the non-empty trimmed lines with ", ", for example lines "foo" and
            // "bar" become "foo, bar", and is passed as the translation argument.
            String filterSummary = String.join(", ", rawLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList());
            sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.not_found_enchantment", filterSummary));
            return InteractionResult.SUCCESS;
        } else {
            // Not a librarian: try item match first
            ItemMatchResult_forge itemMatch = findMatchingItemTrade(serverLevel, villager, rawLines);
            if (itemMatch != null) {
                boolean updated = applyItemTrade(villager, itemMatch);
                if (!updated) {
                    sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.update_failed"));
                    return InteractionResult.SUCCESS;
                }
                sendItemSuccess(serverLevel, player, villager, itemMatch);
                return InteractionResult.SUCCESS;
            }

            // Check if enchantment matches to give specific feedback
            MatchResult_forge enchMatch = findMatchingEnchantment(serverLevel, rawLines);
            if (enchMatch != null) {
                // The profession's own display name is passed into the message, so the player sees
                // which profession cannot offer books.
                String profName = profHolder.value().name().getString();
                sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.cannot_offer_books", profName));
                return InteractionResult.SUCCESS;
            }

            String filterSummary = String.join(", ", rawLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList());
            sendFailure(serverLevel, player, villager, clickedPos, Component.translatable("text.librarian_filter.not_found", filterSummary));
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Checks six positions in a fixed order: the four horizontal neighbours, then above, then
     * below. Sign facing and attachment are not checked, so any sign block entity in those
     * positions counts. The first sign with text wins; otherwise the first blank sign is returned,
     * and null when no sign is found.
     */
    public static SignBlockEntity findAttachedSign(Level level, BlockPos workstationPos, BlockState workstationState) {
        List<BlockPos> candidates = new ArrayList<>();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos p = workstationPos.relative(dir);
            if (!candidates.contains(p)) candidates.add(p);
        }
        // above and below are added without a duplicate check because they can never equal a
        // horizontal neighbour.
        candidates.add(workstationPos.above());
        candidates.add(workstationPos.below());

        SignBlockEntity fallbackSign = null;
        for (BlockPos pos : candidates) {
            if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
                List<String> lines = getSignLines(sign);
                if (lines.stream().anyMatch(s -> !s.isBlank())) {
                    // An early return means a sign with text further down the candidate list is
                    // never seen once an earlier one has text.
                    return sign; // Prioritize a sign that actually has content
                }
                if (fallbackSign == null) {
                    fallbackSign = sign;
                }
            }
        }
        return fallbackSign;
    }

    /**
     * Collects trimmed, non-empty lines from the front side. The back side is read only when the
     * front has none, so lines from the two sides are never mixed. Blank rows are dropped, so list
     * positions do not match sign rows.
     */
    public static List<String> getSignLines(SignBlockEntity signEntity) {
        List<String> lines = new ArrayList<>();
        // getMessages(false) reads the unfiltered text of each row.
        for (Component c : signEntity.getText(SignTextSlot.FRONT).getMessages(false)) {
            String s = c.getString().trim();
            if (!s.isEmpty()) lines.add(s);
        }
        if (lines.isEmpty()) {
            for (Component c : signEntity.getText(SignTextSlot.BACK).getMessages(false)) {
                String s = c.getString().trim();
                if (!s.isEmpty()) lines.add(s);
            }
        }
        return lines;
    }

    public static Villager findAssignedVillager(ServerLevel serverLevel, BlockPos workstationPos) {
        // inflate(48.0) grows the block's box by 48 on every side, giving a cube about 97 blocks
        // wide; a villager outside it is never found even if it claims this job site.
        AABB searchBox = new AABB(workstationPos).inflate(48.0);
        List<Villager> villagers = serverLevel.getEntitiesOfClass(Villager.class, searchBox);

        // Returns the first villager, in the order getEntitiesOfClass yields them, whose JOB_SITE
        // memory has the same dimension and exact position; if several claim the block, only that
        // first one is changed.
        for (Villager candidate : villagers) {
            Optional<GlobalPos> jobSiteOpt = candidate.getBrain().getMemory(MemoryModuleType.JOB_SITE);
            if (jobSiteOpt.isPresent()) {
                GlobalPos globalPos = jobSiteOpt.get();
                if (globalPos.dimension().equals(serverLevel.dimension()) && globalPos.pos().equals(workstationPos)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Null or empty offers count as not traded. For an untouched novice (level 1, zero XP), any
     * used offer counts as traded. Otherwise only the tail is inspected, treated as the current
     * level's offers: the last two offers when the count is even, the last one when it is odd.
     */
    public static boolean hasTradedForCurrentLevel(Villager villager) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null || offers.isEmpty()) return false;

        int level = villager.getVillagerData().level();
        if (level == 1 && villager.getVillagerXp() == 0) {
            // Untouched novice villager: any used offer counts as traded
            for (MerchantOffer offer : offers) {
                if (offer.getUses() > 0) return true;
            }
            return false;
        }

        // Example: with 4 offers, indices 2 and 3 are checked; with 5 offers, only index 4.
        int size = offers.size();
        if (size % 2 == 0 && size >= 2) {
            return offers.get(size - 1).getUses() > 0 || offers.get(size - 2).getUses() > 0;
        }
        return offers.get(size - 1).getUses() > 0;
    }

    /**
     * Lists the enchantment registry once, then tries each sign line in order; the first line that
     * resolves to any enchantment decides the result, and null means no line matched. Example:
     * "sharpness 3" becomes query "sharpness" with level 3; "mending" has no level, so it is
     * parsed as 0 and falls to max level.
     */
    public static MatchResult_forge findMatchingEnchantment(ServerLevel serverLevel, List<String> signLines) {
        var registry = serverLevel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        List<Holder.Reference<Enchantment>> allEnchantments = registry.listElements().toList();

        for (String rawLine : signLines) {
            String cleaned = rawLine.trim();
            if (cleaned.isEmpty()) continue;

            // Ignore anything after a '>' separator
            if (cleaned.contains(">")) {
                // Text after the first '>' is dropped, so "looting > 3" is searched as "looting".
                cleaned = cleaned.split(">")[0].trim();
            }
            // Clean trailing hyphens/colons
            cleaned = cleaned.replaceAll("[-:]+$", "").trim();
            // After trailing hyphens and colons are stripped, a line made only of them, such as
            // "---", is empty and skipped.
            if (cleaned.isEmpty()) continue;

            int requestedLevel = 0;
            String textQuery = cleaned;

            // Parse level suffix (e.g. "mending 1" or "mending-1")
            Matcher levelMatcher = LEVEL_PATTERN.matcher(cleaned);
            // LEVEL_PATTERN needs a lazy prefix, then at least one whitespace, hyphen, underscore
            // or colon, then trailing digits. "bane_of_arthropods_5" splits into
            // "bane_of_arthropods" and 5; "protection" does not match, so its level stays 0.
            if (levelMatcher.matches()) {
                textQuery = levelMatcher.group(1).trim();
                try {
                    // Digits too large for an int throw here; the level then stays 0 while
                    // textQuery has already been cut to the prefix.
                    requestedLevel = Integer.parseInt(levelMatcher.group(2));
                } catch (NumberFormatException ignored) {}
            }

            // A line such as "-3" matches the pattern with an empty prefix and is skipped here
            // rather than searched as an empty query.
            if (textQuery.isEmpty()) continue;

            Holder.Reference<Enchantment> bestMatch = findEnchantmentHolder(allEnchantments, textQuery);
            if (bestMatch != null) {
                Enchantment ench = bestMatch.value();
                int maxLevel = ench.getMaxLevel();
                int minLevel = ench.getMinLevel();

                // If parsed level is within bounds, use it. Otherwise, fall back to max level.
                int selectedLevel;
                // Any parsed level outside min..max, including the 0 used when no level was given,
                // is replaced by max level, unless the min level is 0 or below. For example,
                // asking for level 9 of an enchantment whose max is 4 yields level 4.
                if (requestedLevel >= minLevel && requestedLevel <= maxLevel) {
                    selectedLevel = requestedLevel;
                } else {
                    selectedLevel = maxLevel;
                }

                return new MatchResult_forge(bestMatch, selectedLevel);
            }
        }
        return null;
    }

    /**
     * Ranks every enchantment into four tiers against several forms of the query: 1 exact, 2
     * prefix, 3 letters-and-digits prefix, 4 substring. The lowest tier wins, ties go to the
     * shorter path, and a full tie keeps the earlier registry entry. Returns null when nothing
     * matches. Example: if both "fire_aspect" and "fire_protection" exist, query "fire" puts both
     * in tier 2, and "fire_aspect" wins with 11 characters against 15.
     */
    public static Holder.Reference<Enchantment> findEnchantmentHolder(List<Holder.Reference<Enchantment>> allEnchantments, String textQuery) {
        String q = textQuery.trim().toLowerCase(Locale.ROOT);
        // The dictionary form is compared only against the path, in the exact and prefix tiers,
        // not against the description or full id.
        String qCanonical = canonicalizeQuery(q);
        // Keeps only Unicode letters and decimal digits, so "Bane of Arthropods" becomes
        // "baneofarthropods" and equals the cleaned path "bane_of_arthropods" in tier 1.
        String qClean = q.replaceAll("[^\\p{L}\\p{Nd}]", ""); // Unicode-aware alphanumeric form
        String qSpaced = q.replace("_", " ");

        Holder.Reference<Enchantment> bestMatch = null;
        int bestPriority = Integer.MAX_VALUE;
        int bestLength = Integer.MAX_VALUE;

        for (Holder.Reference<Enchantment> holder : allEnchantments) {
            Identifier id = holder.key().identifier();
            String path = id.getPath().toLowerCase(Locale.ROOT);
            String fullId = id.toString().toLowerCase(Locale.ROOT);
            // The description is resolved as text on the server, so it matches names in whatever
            // language that resolution yields.
            String desc = holder.value().description().getString().toLowerCase(Locale.ROOT);

            String pathClean = path.replaceAll("[^\\p{L}\\p{Nd}]", "");
            String pathSpaced = path.replace("_", " ");
            String descClean = desc.replaceAll("[^\\p{L}\\p{Nd}]", "");

            int priority;
            // fullId includes the namespace, so a query like "minecraft:mending" can still match
            // exactly.
            if (path.equals(q) || path.equals(qCanonical) || pathSpaced.equals(qSpaced) || pathClean.equals(qClean) || desc.equals(q) || fullId.equals(q)) {
                priority = 1; // Exact
            } else if (path.startsWith(q) || path.startsWith(qCanonical) || pathSpaced.startsWith(qSpaced) || desc.startsWith(q) || fullId.startsWith(q)) {
                priority = 2; // Prefix
            } else if (!qClean.isEmpty() && (pathClean.startsWith(qClean) || descClean.startsWith(qClean))) {
                priority = 3; // Alphanumeric Prefix
            } else if (path.contains(q) || pathSpaced.contains(qSpaced) || desc.contains(q) || (!qClean.isEmpty() && pathClean.contains(qClean))) {
                priority = 4; // Substring
            } else {
                continue; // No match
            }

            // Pick better match based on priority and length of path key
            if (priority < bestPriority || (priority == bestPriority && path.length() < bestLength)) {
                bestPriority = priority;
                bestLength = path.length();
                bestMatch = holder;
            }
        }

        return bestMatch;
    }

    /**
     * Resolves a single item with the same four-tier ranking as findEnchantmentHolder, but over
     * the item registry, comparing against default-stack display names. No dictionary lookup is
     * done here. Applies the same '>' and trailing-punctuation cleanup as the enchantment path,
     * and returns null for null or empty queries or when nothing matches.
     */
    public static Item findItem(ServerLevel serverLevel, String textQuery) {
        if (textQuery == null) return null;
        String q = textQuery.trim().toLowerCase(Locale.ROOT);

        // Ignore anything after a '>' separator
        if (q.contains(">")) {
            q = q.split(">")[0].trim();
        }
        
        // Clean trailing hyphens/colons
        q = q.replaceAll("[-:]+$", "").trim();
        if (q.isEmpty()) return null;

        // Unlike the enchantment matcher, this cleaned form keeps only ASCII a-z and 0-9, so a
        // query with no Latin letters or digits gives an empty qClean and skips tiers 3 and the
        // cleaned part of tier 4.
        String qClean = q.replaceAll("[^a-z0-9]", "");
        String qSpaced = q.replace("_", " ");

        var itemRegistry = serverLevel.registryAccess().lookupOrThrow(Registries.ITEM);
        List<Holder.Reference<Item>> allItems = itemRegistry.listElements().toList();

        Holder.Reference<Item> bestMatch = null;
        int bestPriority = Integer.MAX_VALUE;
        int bestLength = Integer.MAX_VALUE;

        for (Holder.Reference<Item> holder : allItems) {
            Identifier id = holder.key().identifier();
            String path = id.getPath().toLowerCase(Locale.ROOT);
            String fullId = id.toString().toLowerCase(Locale.ROOT);
            String desc = getItemDisplayName(holder.value()).toLowerCase(Locale.ROOT);

            String pathClean = path.replaceAll("[^a-z0-9]", "");
            String pathSpaced = path.replace("_", " ");
            String descClean = desc.replaceAll("[^a-z0-9]", "");

            int priority;
            if (path.equals(q) || fullId.equals(q) || pathSpaced.equals(qSpaced) || pathClean.equals(qClean) || desc.equals(q)) {
                priority = 1; // Exact
            } else if (path.startsWith(q) || pathSpaced.startsWith(qSpaced) || fullId.startsWith(q) || desc.startsWith(q)) {
                priority = 2; // Prefix
            } else if (!qClean.isEmpty() && (pathClean.startsWith(qClean) || descClean.startsWith(qClean))) {
                priority = 3; // Alphanumeric Prefix
            } else if (path.contains(q) || pathSpaced.contains(qSpaced) || desc.contains(q) || (!qClean.isEmpty() && pathClean.contains(qClean))) {
                priority = 4; // Substring
            } else {
                continue; // No match
            }

            if (priority < bestPriority || (priority == bestPriority && path.length() < bestLength)) {
                bestPriority = priority;
                bestLength = path.length();
                bestMatch = holder;
            }
        }

        // The winning holder is unwrapped to its Item; the ranking reads only the holder's key and
        // display name.
        return bestMatch != null ? bestMatch.value() : null;
    }

    /**
     * Checks the result, then cost A, then the optional cost B, and returns at the first match, so
     * an offer matches when the query names anything it sells or asks for.
     */
    public static boolean offerMatchesQuery(MerchantOffer offer, String query) {
        if (offer == null || query == null || query.isBlank()) return false;
        // Combined search across all 3 trade slots (Result, Cost A, Cost B)
        if (itemMatchesQuery(offer.getResult(), query)) return true;
        if (itemMatchesQuery(offer.getItemCostA().itemStack(), query)) return true;
        if (offer.getItemCostB().isPresent() && itemMatchesQuery(offer.getItemCostB().get().itemStack(), query)) return true;
        return false;
    }

    /**
     * Builds up to two query variants, the lowercased query and its dictionary form when that
     * differs. For each variant it runs a chain of checks and returns true at the first hit: hover
     * name, hover-name words, registry id, translations, potion data, stew effects, enchantments,
     * stored enchantments, then item tags. Most checks use contains, so short queries match
     * widely; "ax" would match a hover name like "Waxed Copper". Null, empty or blank input gives
     * false.
     */
    public static boolean itemMatchesQuery(ItemStack stack, String rawQuery) {
        if (stack == null || stack.isEmpty() || rawQuery == null || rawQuery.trim().isEmpty()) return false;
        String q = rawQuery.trim().toLowerCase(Locale.ROOT);
        String qCanonical = canonicalizeQuery(q);
        
        List<String> queryVariants = new ArrayList<>();
        queryVariants.add(q);
        if (!qCanonical.equals(q)) {
            queryVariants.add(qCanonical);
        }
        
        // Match any of the query variants
        for (String currentQ : queryVariants) {
            String currentQSpaced = currentQ.replace("_", " ");
            String currentQClean = currentQ.replaceAll("[^\\p{L}\\p{Nd}]", "");
            
            // 0. Check translated/custom hover name
            String hoverName = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
            if (hoverName.startsWith(currentQ) || hoverName.startsWith(currentQSpaced) || hoverName.contains(currentQ) || hoverName.contains(currentQSpaced)) {
                return true;
            }
            
            // 0.1 Check token-based word-boundary matching in hover name
            for (String word : hoverName.split("\\s+")) {
                if (word.startsWith(currentQ) || (!currentQClean.isEmpty() && word.startsWith(currentQClean))) {
                    return true;
                }
            }

            // 1. Check item registry key / minecraft id
            var id = stack.getItem().builtInRegistryHolder().key().identifier();
            if (id != null) {
                String path = id.getPath().toLowerCase(Locale.ROOT);
                String fullId = id.toString().toLowerCase(Locale.ROOT);
                if (path.startsWith(currentQ) || path.replace("_", " ").startsWith(currentQSpaced) || path.contains(currentQ) || fullId.startsWith(currentQ)) {
                    return true;
                }
            }

            // 2. Check i18n localized name (translated key)
            String descId = stack.getItem().getDescriptionId();
            // When the server's language has no entry for the key, getOrDefault returns the key
            // itself, so the comparison then runs against the translation key text.
            String localizedName = Language.getInstance().getOrDefault(descId).toLowerCase(Locale.ROOT);
            if (localizedName.startsWith(currentQ) || localizedName.contains(currentQ) || localizedName.replace("_", " ").startsWith(currentQSpaced)) {
                return true;
            }

            // 3. Check translatable component display name (server locale)
            String transName = Component.translatable(descId).getString().toLowerCase(Locale.ROOT);
            if (transName.startsWith(currentQ) || transName.contains(currentQ)) {
                return true;
            }

            // 4. Check custom modifiers (Potions, Potion Contents components)
            PotionContents potionContents = stack.get(DataComponents.POTION_CONTENTS);
            if (potionContents != null) {
                // Check base potion registration
                if (potionContents.potion().isPresent()) {
                    Holder<Potion> potionHolder = potionContents.potion().get();
                    var optKey = potionHolder.unwrapKey();
                    if (optKey.isPresent()) {
                        String potionPath = optKey.get().identifier().getPath().toLowerCase(Locale.ROOT);
                        if (potionPath.startsWith(currentQ) || potionPath.contains(currentQ) || optKey.get().identifier().toString().startsWith(currentQ)) {
                            return true;
                        }
                        // Check without LONG/STRONG prefixes
                        String stripped = potionPath.replaceFirst("^(long_|strong_)", "");
                        if (stripped.startsWith(currentQ) || stripped.contains(currentQ)) {
                            return true;
                        }
                    }
                }
                
                // Check individual custom/applied effects inside the potion
                for (MobEffectInstance effectInstance : potionContents.getAllEffects()) {
                    Holder<MobEffect> effectHolder = effectInstance.getEffect();
                    var effKey = effectHolder.unwrapKey();
                    if (effKey.isPresent()) {
                        String effectPath = effKey.get().identifier().getPath().toLowerCase(Locale.ROOT);
                        if (effectPath.startsWith(currentQ) || effectPath.contains(currentQ) || effectPath.replace("_", " ").startsWith(currentQSpaced)) {
                            return true;
                        }
                    }
                    // Also check translations for effect
                    String effDescId = effectHolder.value().getDescriptionId();
                    String effLocalized = Language.getInstance().getOrDefault(effDescId).toLowerCase(Locale.ROOT);
                    if (effLocalized.startsWith(currentQ) || effLocalized.contains(currentQ)) {
                        return true;
                    }
                    String effTrans = Component.translatable(effDescId).getString().toLowerCase(Locale.ROOT);
                    if (effTrans.startsWith(currentQ) || effTrans.contains(currentQ)) {
                        return true;
                    }
                }
            }

            // 4.1 Check custom effects (Suspicious Stew Effects component)
            SuspiciousStewEffects stewEffects = stack.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
            if (stewEffects != null) {
                // The same id and translation checks as for potion effects, applied to each effect
                // stored on a suspicious stew.
                for (SuspiciousStewEffects.Entry entry : stewEffects.effects()) {
                    Holder<MobEffect> effectHolder = entry.effect();
                    var effKey = effectHolder.unwrapKey();
                    if (effKey.isPresent()) {
                        String effPath = effKey.get().identifier().getPath().toLowerCase(Locale.ROOT);
                        if (effPath.startsWith(currentQ) || effPath.contains(currentQ) || effPath.replace("_", " ").startsWith(currentQSpaced)) {
                            return true;
                        }
                    }
                    // Check translations
                    String effDescId = effectHolder.value().getDescriptionId();
                    String effLocalized = Language.getInstance().getOrDefault(effDescId).toLowerCase(Locale.ROOT);
                    if (effLocalized.startsWith(currentQ) || effLocalized.contains(currentQ)) {
                        return true;
                    }
                    String effTrans = Component.translatable(effDescId).getString().toLowerCase(Locale.ROOT);
                    if (effTrans.startsWith(currentQ) || effTrans.contains(currentQ)) {
                        return true;
                    }
                }
            }

            // 5. Check enchantments list
            ItemEnchantments enchants = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
                if (enchantmentMatches(entry.getKey(), currentQ, currentQSpaced)) {
                    return true;
                }
            }

            // 6. Check stored enchantments (Enchanted Books)
            ItemEnchantments stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
                if (enchantmentMatches(entry.getKey(), currentQ, currentQSpaced)) {
                    return true;
                }
            }

            // 7. Check item tag paths
            if (stack.getItem().builtInRegistryHolder().tags().anyMatch(tagKey -> {
                String tagPath = tagKey.location().getPath().toLowerCase(Locale.ROOT);
                return tagPath.startsWith(currentQ) || tagPath.replace("_", " ").startsWith(currentQSpaced) || tagPath.contains(currentQ);
            })) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches on the enchantment's id path (prefix, underscore-as-space prefix or substring), then
     * on its resolved description. An enchantment holder with no key is judged by the description
     * alone.
     */
    private static boolean enchantmentMatches(Holder<Enchantment> enchHolder, String currentQ, String currentQSpaced) {
        var opt = enchHolder.unwrapKey();
        if (opt.isPresent()) {
            String path = opt.get().identifier().getPath().toLowerCase(Locale.ROOT);
            if (path.startsWith(currentQ) || path.replace("_", " ").startsWith(currentQSpaced) || path.contains(currentQ)) {
                return true;
            }
        }
        String desc = enchHolder.value().description().getString().toLowerCase(Locale.ROOT);
        return desc.startsWith(currentQ) || desc.contains(currentQ);
    }

    // --- Non-Enchanted Book Randomized Trades Detection Helper ---
    public static boolean isRandomizedOffer(MerchantOffer offer) {
        if (offer == null) return false;
        ItemStack res = offer.getResult();
        return res.has(DataComponents.POTION_CONTENTS) || 
               res.has(DataComponents.SUSPICIOUS_STEW_EFFECTS) || 
               res.has(DataComponents.ENCHANTMENTS) || 
               res.has(DataComponents.STORED_ENCHANTMENTS);
    }

    // --- Item Display Name Resolver Helper ---
    public static String getMatchedDisplayName(MerchantOffer offer, String query) {
        if (offer == null) return "Unknown";
        if (itemMatchesQuery(offer.getResult(), query)) return offer.getResult().getHoverName().getString();
        if (itemMatchesQuery(offer.getItemCostA().itemStack(), query)) return offer.getItemCostA().itemStack().getHoverName().getString();
        if (offer.getItemCostB().isPresent() && itemMatchesQuery(offer.getItemCostB().get().itemStack(), query)) return offer.getItemCostB().get().itemStack().getHoverName().getString();
        return offer.getResult().getHoverName().getString();
    }

    // --- Best Offer Filter ---
    // Picks the cheapest (first cost count first, then highest result count) offer matching a query.
    private static boolean isBetterOffer(MerchantOffer candidate, MerchantOffer currentBest, String query) {
        if (itemMatchesQuery(candidate.getResult(), query)) {
            int candidateCost = candidate.getItemCostA().count();
            int bestCost = currentBest.getItemCostA().count();
            if (candidateCost != bestCost) {
                return candidateCost < bestCost;
            }
            return candidate.getResult().getCount() > currentBest.getResult().getCount();
        }
        if (itemMatchesQuery(candidate.getItemCostA().itemStack(), query)) {
            int candidateCost = candidate.getItemCostA().count();
            int bestCost = currentBest.getItemCostA().count();
            if (candidateCost != bestCost) {
                return candidateCost < bestCost;
            }
            return candidate.getResult().getCount() > currentBest.getResult().getCount();
        }
        return false;
    }

    // --- Item Trade Search Helper ---
    public static ItemMatchResult_forge findMatchingItemTrade(ServerLevel serverLevel, Villager villager, List<String> signLines) {
        List<String> queries = signLines.stream().map(String::trim).filter(s -> !s.isEmpty()).toList();
        if (queries.isEmpty()) return null;

        Holder<VillagerProfession> profHolder = villager.getVillagerData().profession();
        VillagerProfession prof = profHolder.value();
        var tradeSetRegistry = serverLevel.registryAccess().lookupOrThrow(Registries.TRADE_SET);

        int currentVillagerLevel = villager.getVillagerData().level();

        // Search levels in priority order: the current level first, then the others in ascending order.
        List<Integer> levelsToSearch = new ArrayList<>();
        levelsToSearch.add(currentVillagerLevel);
        for (int l = 1; l <= 5; l++) {
            if (l != currentVillagerLevel) {
                levelsToSearch.add(l);
            }
        }

        // One set of loot parameters, with the villager as origin and entity, is built per call
        // and reused for every sampling attempt below.
        LootParams params = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.ORIGIN, villager.position())
                .withParameter(LootContextParams.THIS_ENTITY, villager)
                .withParameter(LootContextParams.ADDITIONAL_COST_COMPONENT_ALLOWED, Unit.INSTANCE)
                .create(LootContextParamSets.VILLAGER_TRADE);

        // 1. Sequential multi-line processing. For each query line, check current offers then randomized trades.
        for (String query : queries) {
            // First check current active assigned offers
            MerchantOffers existingOffers = villager.getOffers();
            if (existingOffers != null) {
                for (MerchantOffer existing : existingOffers) {
                    // Existing offers are returned as they are; applyItemTrade later finds the
                    // same slot again through matchedQuery and writes a copy back there.
                    if (offerMatchesQuery(existing, query)) {
                        String name = getMatchedDisplayName(existing, query);
                        return new ItemMatchResult_forge(existing, villager.getVillagerData().level(), query, name);
                    }
                }
            }

            // Search randomization trade tables in priority levels for this query line
            for (int lvl : levelsToSearch) {
                // Levels without a trade-set key, or whose key is not in the registry, are skipped
                // rather than ending the search.
                ResourceKey<TradeSet> tradeSetKey = prof.getTrades(lvl);
                if (tradeSetKey == null) continue;

                TradeSet tradeSet = tradeSetRegistry.getOptional(tradeSetKey).orElse(null);
                if (tradeSet == null) continue;

                MerchantOffer bestOffer = null;
                for (Holder<VillagerTrade> tradeHolder : tradeSet.trades()) {
                    VillagerTrade vt = tradeHolder.value();
                    // Each trade is sampled up to 64 times using the villager's own random source,
                    // so every attempt advances that source. A null offer still uses up one
                    // attempt.
                    for (int attempt = 0; attempt < 64; attempt++) {
                        LootContext lootContext = new LootContext.Builder(params)
                                .withOptionalRandomSource(villager.getRandom())
                                .create(Optional.empty());
                        MerchantOffer offer = vt.getOffer(lootContext);
                        if (offer == null) continue;

                        if (offerMatchesQuery(offer, query)) {
                            // isBetterOffer is called only once bestOffer exists, so its
                            // comparison always has two offers.
                            if (bestOffer == null || isBetterOffer(offer, bestOffer, query)) {
                                bestOffer = offer;
                            }
                            // If not a randomizable trade, break inner loop early (static trade)
                            if (!isRandomizedOffer(offer)) {
                                // A matching offer without variable component data is taken as
                                // fixed, so further samples of this trade are skipped.
                                break;
                            }
                        }
                    }
                }

                // Trades within one level compete on price; the first level that yields any match
                // ends the search.
                if (bestOffer != null) {
                    String name = getMatchedDisplayName(bestOffer, query);
                    return new ItemMatchResult_forge(bestOffer, lvl, query, name);
                }
            }
        }

        return null;
    }

    /**
     * Raises the villager to the trade's level, with XP set to that level's minimum, when the
     * trade came from a higher level; it never lowers the level. The target slot is the first
     * offer matching the query, else the first unused offer, else the last one; empty or null
     * offers get the copy appended. Always returns true.
     */
    public static boolean applyItemTrade(Villager villager, ItemMatchResult_forge match) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null) {
            offers = new MerchantOffers();
        }

        int tradeLevel = match.level();
        if (tradeLevel > villager.getVillagerData().level()) {
            villager.setVillagerData(villager.getVillagerData().withLevel(tradeLevel));
            // XP is set to the floor of the new level so it agrees with the raised level instead
            // of keeping the old level's XP.
            villager.setVillagerXp(VillagerData.getMinXpPerLevel(tradeLevel));
        }

        // Replace current matching slot if exists, or the available/last slot
        int targetIndex = -1;
        for (int i = 0; i < offers.size(); i++) {
            if (offerMatchesQuery(offers.get(i), match.matchedQuery())) {
                targetIndex = i;
                break;
            }
        }
        // Example: offers with uses [3, 0, 5] and no query match give index 1; uses [3, 2, 5] give
        // the last index, 2.
        if (targetIndex == -1 && !offers.isEmpty()) {
            for (int i = 0; i < offers.size(); i++) {
                if (offers.get(i).getUses() == 0) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex == -1) {
                targetIndex = offers.size() - 1;
            }
        }

        // The offers are copied into a new list and written back through setOffers, so the
        // villager receives a whole new list instead of an edit to the old one.
        MerchantOffers updatedOffers = new MerchantOffers();
        updatedOffers.addAll(offers);
        if (targetIndex >= 0 && targetIndex < updatedOffers.size()) {
            // A copy of the matched offer is stored, so the same offer object is never held in two
            // places.
            updatedOffers.set(targetIndex, match.offer().copy());
        } else {
            updatedOffers.add(match.offer().copy());
        }
        villager.setOffers(updatedOffers);
        return true;
    }

    // --- Offer Injection Helper ---
    public static boolean applyEnchantedBookTrade(Villager villager, Holder.Reference<Enchantment> holder, int level) {
        MerchantOffers offers = villager.getOffers();
        if (offers == null) {
            offers = new MerchantOffers();
        }

        // The book is built from the resolved level, and the same holder and level set the price,
        // so sendSuccess reports the same price.
        ItemStack bookStack = EnchantmentHelper.createBook(new EnchantmentInstance(holder, level));
        int emeraldCost = getLowestPrice(holder, level);

        // Determine target index for replacement:
        // an enchanted book offer among the last two slots, otherwise the last slot.
        int targetIndex = -1;
        if (!offers.isEmpty()) {
            int size = offers.size();
            // With a single offer, startIndex is 0 and only that offer is inspected.
            int startIndex = Math.max(0, size - 2);
            for (int i = startIndex; i < size; i++) {
                MerchantOffer offer = offers.get(i);
                if (offer.getResult().is(Items.ENCHANTED_BOOK)) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex == -1) {
                // Fallback: replace the last slot
                targetIndex = size - 1;
            }
        }

        // Construct trade offer (emeraldCost Emeralds + 1 Book -> 1 Enchanted Book)
        MerchantOffer newOffer = new MerchantOffer(
                new ItemCost(Items.EMERALD, emeraldCost),
                Optional.of(new ItemCost(Items.BOOK)),
                bookStack,
                12, // max uses
                1,  // XP reward
                0.05F // Price multiplier factor
        );

        // The existing list is copied before the replacement and then installed with setOffers, as
        // in applyItemTrade.
        MerchantOffers updatedOffers = new MerchantOffers();
        updatedOffers.addAll(offers);

        if (targetIndex >= 0 && targetIndex < updatedOffers.size()) {
            updatedOffers.set(targetIndex, newOffer);
        } else {
            updatedOffers.add(newOffer);
        }

        villager.setOffers(updatedOffers);
        return true;
    }

    // --- Feedback Helpers ---
    private static void sendSuccess(ServerLevel serverLevel, Player player, Villager villager, MatchResult_forge match) {
        // Spawn particles and play sound at villager location
        serverLevel.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                villager.getX(), villager.getY() + 1.0, villager.getZ(),
                15, 0.5, 0.5, 0.5, 0.02
        );
        // A null player makes the sound play for every nearby player, including the one who
        // clicked.
        serverLevel.playSound(
                null, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.0F
        );

        // Add temporary glow effect to villager to highlight the updated offer
        villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));

        // Send success message
        String enchName = match.holder().value().description().getString();
        // Recomputed with the same inputs that applyEnchantedBookTrade used, so it equals the base
        // emerald count of the new offer.
        int lowestCost = getLowestPrice(match.holder(), match.level());
        player.sendSystemMessage(
                Component.translatable("text.librarian_filter.success_enchantment", enchName, match.level(), lowestCost)
        );
    }

    /**
     * Plays the same effects as sendSuccess, then reports the matched name, the cost and the
     * result of the chosen offer.
     */
    private static void sendItemSuccess(ServerLevel serverLevel, Player player, Villager villager, ItemMatchResult_forge match) {
        // Spawn particles and play sound at villager location
        serverLevel.sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                villager.getX(), villager.getY() + 1.0, villager.getZ(),
                15, 0.5, 0.5, 0.5, 0.02
        );
        serverLevel.playSound(
                null, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, 1.0F
        );

        // Add temporary glow effect to villager to highlight the updated offer
        villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));

        MerchantOffer offer = match.offer();
        // Cost names come from each item's default stack, so component data on a cost item is not
        // shown. A two-cost offer reads like "5 Emerald + 1 Book".
        String costStr = offer.getItemCostA().count() + " " + getItemDisplayName(offer.getItemCostA().item().value());
        if (offer.getItemCostB().isPresent()) {
            costStr += " + " + offer.getItemCostB().get().count() + " " + getItemDisplayName(offer.getItemCostB().get().item().value());
        }
        // The result uses the stack's own hover name, so custom names on the result stack do show.
        String resultStr = offer.getResult().getCount() + " " + offer.getResult().getHoverName().getString();

        player.sendSystemMessage(
                Component.translatable("text.librarian_filter.success_item", match.displayName(), costStr, resultStr)
        );
    }

    private static void sendFailure(ServerLevel serverLevel, Player player, Villager villager, BlockPos fallbackPos, Component reason) {
        // Effects go to the villager when one is known, otherwise to the top centre of the
        // workstation block, with fewer particles (5 rather than 8); with neither, only the
        // message is sent.
        if (villager != null) {
            // Spawn failure particles and play failure sound at villager
            serverLevel.sendParticles(
                    ParticleTypes.ANGRY_VILLAGER,
                    villager.getX(), villager.getY() + 1.0, villager.getZ(),
                    8, 0.4, 0.4, 0.4, 0.02
            );
            serverLevel.playSound(
                    null, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                    SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0F, 1.0F
            );
        } else if (fallbackPos != null) {
            // Play failure effects at the workstation if no villager found
            serverLevel.sendParticles(
                    ParticleTypes.ANGRY_VILLAGER,
                    fallbackPos.getX() + 0.5, fallbackPos.getY() + 1.0, fallbackPos.getZ() + 0.5,
                    5, 0.3, 0.3, 0.3, 0.02
            );
            serverLevel.playSound(
                    null, fallbackPos.getX() + 0.5, fallbackPos.getY() + 1.0, fallbackPos.getZ() + 0.5,
                    SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 1.0F, 1.0F
            );
        }

        // The reason is sent in every case, including when no effects were played.
        player.sendSystemMessage(reason);
    }

    private static void sendFailure(ServerLevel serverLevel, Player player, Villager villager, BlockPos fallbackPos, String reason) {
        // Wraps plain text as a literal component, so the string is shown as it is with no
        // translation lookup.
        sendFailure(serverLevel, player, villager, fallbackPos, Component.literal(reason));
    }
}
