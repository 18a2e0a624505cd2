// Stand-in for Minecraft's VillagerProfession (intermediary class_3852): the built-in professions and
// their trades per level ("paper 24>emerald 1" buys, "*" an enchanted book; levels split by ';').
package net.minecraft;

public final class class_3852 {
    public static final class_5321<class_3852> field_17051 = class_5321.of("villager_profession", "none");
    public static final class_5321<class_3852> field_17060 = class_5321.of("villager_profession", "librarian");
    public static final class_2378<class_3852> REGISTRY = new class_2378<>(class_7924.field_41234);

    static {
        // Each profession gets a short fixed trade list, far fewer than Minecraft's own trade
        // tables.
        String[] professions = {
            "none", "",
            "armorer", "coal 15>emerald 1,emerald 5>iron_helmet 1",
            "butcher", "chicken 14>emerald 1,porkchop 7>emerald 1",
            "cartographer", "paper 24>emerald 1",
            "cleric", "rotten_flesh 32>emerald 1,emerald 1>redstone 2",
            "farmer", "wheat 20>emerald 1,emerald 1>bread 6",
            "fisherman", "string 20>emerald 1,coal 10>emerald 1",
            "fletcher", "stick 32>emerald 1,emerald 1>arrow 16",
            "leatherworker", "leather 6>emerald 1",
            "librarian", "paper 24>emerald 1,*;book 4>emerald 1,*;ink_sac 5>emerald 1,*;writable_book 2>emerald 1,*;emerald 20>name_tag 1",
            "mason", "clay_ball 10>emerald 1,emerald 1>brick 10",
            "nitwit", "",
            "shepherd", "white_wool 18>emerald 1,emerald 2>shears 1",
            "toolsmith", "coal 15>emerald 1,emerald 1>stone_axe 1",
            "weaponsmith", "coal 15>emerald 1,emerald 3>iron_axe 1",
        };
        for (int i = 0; i < professions.length; i += 2) {
            REGISTRY.register(professions[i], new class_3852(professions[i + 1]));
        }
    }

    /**
     * The trades sit on the profession here, while Minecraft keeps them apart in VillagerTrades.
     */
    public final String trades;

    private class_3852(String trades) {
        this.trades = trades;
    }
}
