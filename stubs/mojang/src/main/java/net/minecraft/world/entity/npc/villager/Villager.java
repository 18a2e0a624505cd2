// Stand-in for Minecraft's Villager: villager data, XP, brain, offers (rolled from the profession's
// trade set for its level on first read) and trading.
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class Villager extends LivingEntity {
    private final Brain<Villager> brain = new Brain<>();
    private VillagerData villagerData;
    private int villagerXp;
    private MerchantOffers offers;

    /** A new unemployed novice. */
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        // Only profession and level are kept; the game's villager data also records the villager's
        // type.
        villagerData = new VillagerData(level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION)
                .getOrThrow(VillagerProfession.NONE), 1);
    }

    public Brain<Villager> getBrain() {
        return brain;
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    /** A new profession drops the offers, so the next read rolls the new profession's. */
    public void setVillagerData(VillagerData data) {
        if (offers != null && !data.profession().equals(villagerData.profession())) {
            offers = null;
        }
        villagerData = data;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        villagerXp = xp;
    }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    /** The player used the offer once: its uses and the villager's XP go up, and at enough XP its level. */
    public void notifyTrade(MerchantOffer offer) {
        // Unlike the game, no experience orb is spawned for the player.
        offer.increaseUses();
        villagerXp += offer.getXp();
        // Levels change at once here and one trade can climb several levels in this loop; the game
        // waits about 40 ticks after a trade and then raises one level.
        while (VillagerData.canLevelUp(villagerData.level()) && villagerXp >= VillagerData.getMinXpPerLevel(villagerData.level() + 1)) {
            villagerData = villagerData.withLevel(villagerData.level() + 1);
            if (offers != null) {
                updateTrades();
            }
        }
    }

    /** Adds two offers rolled from two different random trades of the current level's trade set. */
    private void updateTrades() {
        ResourceKey<TradeSet> key = villagerData.profession().value().getTrades(villagerData.level());
        Optional<TradeSet> set = key == null ? Optional.empty()
                : level().registryAccess().lookupOrThrow(Registries.TRADE_SET).getOptional(key);
        if (set.isEmpty()) {
            return;
        }
        LootParams params = new LootParams.Builder((ServerLevel) level())
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .create(LootContextParamSets.VILLAGER_TRADE);
        List<Holder<VillagerTrade>> pool = new ArrayList<>(set.get().trades());
        for (int i = 0; i < 2 && !pool.isEmpty(); i++) {
            VillagerTrade trade = pool.remove(getRandom().nextInt(pool.size())).value();
            MerchantOffer offer = trade.getOffer(new LootContext.Builder(params).withOptionalRandomSource(getRandom()).create(Optional.empty()));
            if (offer != null) {
                offers.add(offer);
            }
        }
    }
}
