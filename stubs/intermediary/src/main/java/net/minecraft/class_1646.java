// Stand-in for Minecraft's Villager (intermediary class_1646): villager data, XP, brain, offers and
// a random source. Offers are made from the profession's trades on their first read.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Random;

public class class_1646 extends class_1309 {
    public final Random random;
    private final class_4095 brain = new class_4095();
    private class_3850 data;
    private class_1916 offers;
    private int xp;

    public class_1646(class_1299<? extends class_1646> type, class_1937 level) {
        super(level, 0.6, 1.95);
        random = new Random(level.random.nextLong());
        data = new class_3850(class_3852.REGISTRY.method_46747(class_3852.field_17051), 1);
    }

    public class_3850 method_7231() {
        return data;
    }

    /** A new profession drops the offers, so the next read makes them from its trades. */
    public void method_7195(class_3850 data) {
        if (!data.comp_3521().equals(this.data.comp_3521())) {
            offers = null;
        }
        this.data = data;
    }

    public class_4095 method_18868() {
        return brain;
    }

    public int method_19269() {
        return xp;
    }

    /** On the first read, each level up to the villager's adds its profession's trades. */
    public class_1916 method_8264() {
        if (offers == null) {
            offers = new class_1916();
            String[] levels = data.comp_3521().comp_349().trades.split(";");
            for (int lvl = 1; lvl <= Math.min(data.comp_3522(), levels.length); lvl++) {
                for (String trade : levels[lvl - 1].split(",")) {
                    if (!trade.isEmpty()) {
                        offers.add(trade.equals("*") ? bookTrade(lvl) : itemTrade(trade));
                    }
                }
            }
        }
        return offers;
    }

    public void method_16917(class_1916 offers) {
        this.offers = offers;
    }

    /** The player uses the offer once: its uses go up and the villager gains its XP. */
    public void trade(class_1914 offer) {
        offer.uses++;
        xp += offer.xp;
    }

    /** "paper 24>emerald 1": 24 paper buy 1 emerald. */
    private static class_1914 itemTrade(String trade) {
        String[] p = trade.split("[ >]");
        return new class_1914(new class_9306(class_1802.get(p[0]), Integer.parseInt(p[1])), Optional.empty(),
                new class_1799(class_1802.get(p[2]), Integer.parseInt(p[3])), 16, 2, 0.05f);
    }

    /** A book with a random enchantment at a random level, priced like the game's librarians. */
    private class_1914 bookTrade(int villagerLevel) {
        List<class_6880.class_6883<class_1887>> all = level.method_30349().method_30530(class_7924.field_41265).method_42017().toList();
        class_6880.class_6883<class_1887> holder = all.get(random.nextInt(all.size()));
        class_1887 enchantment = holder.comp_349();
        int lvl = enchantment.method_8187() + random.nextInt(enchantment.method_8183() - enchantment.method_8187() + 1);
        int cost = 2 + random.nextInt(5 + lvl * 10) + 3 * lvl;
        if (holder.method_40220(class_9636.field_51546)) {
            cost *= 2;
        }
        return new class_1914(new class_9306(class_1802.field_8687, Math.min(cost, 64)), Optional.of(new class_9306(class_1802.field_8529)),
                class_1890.method_61711(new class_1889(holder, lvl)), 12, villagerLevel == 1 ? 1 : 5 * villagerLevel, 0.2f);
    }
}
