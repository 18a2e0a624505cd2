// Stand-in for Minecraft's MerchantOffer (intermediary class_1914): costs, result, uses and XP.
package net.minecraft;

import java.util.Optional;

public final class class_1914 {
    public final class_9306 costA;
    public final Optional<class_9306> costB;
    public final class_1799 result;
    public final int maxUses;
    public final int xp;
    public final float priceMultiplier;
    /**
     * Starts at 0 and nothing here raises it, while Minecraft's MerchantOffer counts trades with
     * increaseUses.
     */
    int uses;

    public class_1914(class_9306 costA, Optional<class_9306> costB, class_1799 result, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public int method_8249() {
        return uses;
    }

    public class_1799 method_8250() {
        return result;
    }
}
