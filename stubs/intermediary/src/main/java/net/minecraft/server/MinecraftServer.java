// Stand-in for Minecraft's MinecraftServer (intermediary keeps this name): the registries, one
// overworld, the command dispatcher, and where console messages go.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2168;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3852;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9636;

public class MinecraftServer {
    public static final long SEED = 1L;
    /** The 42 vanilla enchantments in the game's registration order, each with its max level. */
    private static final String ENCHANTMENTS = "protection 4,fire_protection 4,feather_falling 4,blast_protection 4,"
            + "projectile_protection 4,respiration 3,aqua_affinity 1,thorns 3,depth_strider 3,frost_walker 2,"
            + "binding_curse 1,soul_speed 3,swift_sneak 3,sharpness 5,smite 5,bane_of_arthropods 5,knockback 2,"
            + "fire_aspect 2,looting 3,sweeping_edge 3,efficiency 5,silk_touch 1,unbreaking 3,fortune 3,power 5,"
            + "punch 2,flame 1,infinity 1,luck_of_the_sea 3,lure 3,loyalty 3,impaling 5,riptide 3,channeling 1,"
            + "multishot 1,quick_charge 3,piercing 4,density 5,breach 4,wind_burst 3,mending 1,vanishing_curse 1";
    private static final Set<String> DOUBLE_TRADE_PRICE = Set.of("binding_curse", "vanishing_curse", "frost_walker",
            "mending", "soul_speed", "swift_sneak", "wind_burst");

    /** The server console: messages sent to it, and those players receive, go here. */
    public Consumer<class_2561> out = message -> { };
    private final class_5455 registries = new class_5455();
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final class_3218 overworld;

    public MinecraftServer() {
        class_2378<class_1887> enchantments = new class_2378<>(class_7924.field_41265);
        for (String entry : ENCHANTMENTS.split(",")) {
            String[] pathAndMax = entry.split(" ");
            class_6880.class_6883<class_1887> holder = enchantments.register(pathAndMax[0],
                    new class_1887(class_2561.method_43470(englishName(pathAndMax[0])), Integer.parseInt(pathAndMax[1])));
            if (DOUBLE_TRADE_PRICE.contains(pathAndMax[0])) {
                holder.tags.add(class_9636.field_51546);
            }
        }
        registries.add(class_7924.field_41265, enchantments);
        registries.add(class_7924.field_41234, class_3852.REGISTRY);
        class_3852.REGISTRY.method_42017().forEach(p -> {
            for (String item : p.comp_349().trades.split("[^a-z_]+")) {
                if (!item.isEmpty()) {
                    class_1802.get(item);
                }
            }
        });
        class_2378<class_1792> items = new class_2378<>(class_7924.ITEM);
        class_1802.ALL.values().forEach(i -> items.register(i.path(), i));
        registries.add(class_7924.ITEM, items);
        overworld = new class_3218(this, class_5321.of("dimension", "overworld"));
    }

    /** "bane_of_arthropods" gives "Bane of Arthropods", "binding_curse" gives "Curse of Binding". */
    private static String englishName(String path) {
        if (path.endsWith("_curse")) {
            return "Curse of " + englishName(path.substring(0, path.length() - 6));
        }
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            name.append(name.length() > 0 ? " " : "");
            name.append(word.equals("of") || word.equals("the") ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return name.toString();
    }

    public class_5455 method_30611() {
        return registries;
    }

    /**
     * Only the overworld is given here; the game's server returns every loaded level, the Nether
     * and the End included.
     */
    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    public class_3218 overworld() {
        return overworld;
    }

    /**
     * Gives the dispatcher itself here; the game's getCommands returns a Commands object whose
     * getDispatcher holds it.
     */
    public CommandDispatcher<class_2168> getCommands() {
        return commands;
    }

    /** The source of commands typed at the server console: no player. */
    public class_2168 createCommandSourceStack() {
        return new class_2168(this, overworld, null);
    }
}
