// Stand-in for the host: the Fabric or Quilt loader starting a part's entry, and a server console for one
// creative player at 0 64 0 facing north on a stone floor. Not part of any real product.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3850;
import net.minecraft.class_3715;
import net.minecraft.class_3852;
import net.minecraft.class_3965;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_8242;
import net.minecraft.class_9304;
import net.minecraft.class_9306;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class Console {
    private static final Map<String, String> USAGE = Map.of(
            "use", "use X Y Z",
            "setblock", "setblock X Y Z BLOCK [FACING]",
            "sign", "sign X Y Z [front|back] LINE|LINE...",
            "villager", "villager X Y Z PROFESSION [LEVEL] [JOBX JOBY JOBZ]",
            "trade", "trade N [OFFER]",
            "gamemode", "gamemode creative|survival",
            "villagers", "villagers");

    private final MinecraftServer server = new MinecraftServer();
    private final class_3218 level = server.overworld();
    private final class_3222 player = new class_3222(level);
    private List<String> printed = new ArrayList<>();

    private Console() {
        player.method_5814(0.5, 64, 0.5);
        player.method_36456(180);
        level.method_8649(player);
        server.out = message -> print(render(message));
    }

    /**
     * Starts the game as the loader would: reads the loader's metadata from the class path, creates
     * each main entry and calls onInitialize, then starts the server and fires command registration.
     */
    public static Console start(String loader) {
        String metadata = switch (loader) {
            case "fabric" -> "fabric.mod.json";
            case "quilt" -> "quilt.mod.json";
            default -> throw new IllegalArgumentException("unknown loader " + loader + ": fabric or quilt");
        };
        UseBlockCallback.EVENT.clear();
        CommandRegistrationCallback.EVENT.clear();
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        try {
            List<URL> files = Collections.list(classes.getResources(metadata));
            if (files.isEmpty()) {
                throw new IllegalStateException("no " + metadata + " on the class path");
            }
            for (URL file : files) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = (loader.equals("quilt") ? mod.getAsJsonObject("quilt_loader") : mod).getAsJsonObject("entrypoints");
                for (String entry : classNames(entrypoints == null ? null : entrypoints.get("main"))) {
                    ((ModInitializer) Class.forName(entry, true, classes).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("the " + loader + " loader could not start the mod", e);
        }
        Console console = new Console();
        // Registration runs once here, always as DEDICATED; in the game it runs each time the
        // server builds its Commands, such as on every data pack reload, and an integrated server
        // passes INTEGRATED.
        CommandRegistrationCallback.EVENT.invoker().register(console.server.getCommands(),
                new class_7157(console.server.method_30611()), class_2170.class_5364.DEDICATED);
        return console;
    }

    /** An entrypoint: a class name, an object with a "value", or an array of these. */
    private static List<String> classNames(JsonElement entry) {
        // Any adapter key on an entry object is ignored, and each name must be a class with a
        // no-argument constructor; Fabric Loader also accepts Class::field and Class::method
        // references and other language adapters.
        List<String> names = new ArrayList<>();
        if (entry != null && entry.isJsonArray()) {
            entry.getAsJsonArray().forEach(e -> names.addAll(classNames(e)));
        } else if (entry != null) {
            names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
        }
        return names;
    }

    public static void main(String[] args) throws IOException {
        Console console = start(args.length > 0 ? args[0] : "fabric");
        boolean piped = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (piped) {
                System.out.println("> " + line);
            }
            try {
                console.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 level() {
        return level;
    }

    public class_3222 player() {
        return player;
    }

    /** The villagers in spawn order: villager N of the console is get(N - 1). */
    public List<class_1646> villagers() {
        return level.entities.stream().filter(e -> e instanceof class_1646).map(e -> (class_1646) e).toList();
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        printed = new ArrayList<>();
        String[] w = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(new class_2168(server, level, player), line.substring(1));
                return printed;
            }
            switch (w[0]) {
                case "", "#" -> { }
                case "use" -> use(pos(w, 1));
                case "setblock" -> setblock(w);
                case "sign" -> sign(line.trim().split(" ", 5));
                case "villager" -> villager(w);
                case "trade" -> trade(w);
                // Only creative and survival exist here, as one flag; the game also has adventure
                // and spectator.
                case "gamemode" -> player.creative = choice(w, 1, "creative", "survival").equals("creative");
                case "villagers" -> listVillagers();
                default -> print("unknown line: " + line + " (lines: /COMMAND | " + String.join(" | ", USAGE.values().stream().sorted().toList()) + ")");
            }
        } catch (LineError e) {
            print(e.getMessage() != null ? "error: " + e.getMessage() : "usage: " + USAGE.get(w[0]));
        }
        return printed;
    }

    /** Runs a command as the server console source, which has no player. */
    public List<String> runAsServer(String command) {
        printed = new ArrayList<>();
        command(server.createCommandSourceStack(), command.startsWith("/") ? command.substring(1) : command);
        return printed;
    }

    private void command(class_2168 source, String command) {
        try {
            server.getCommands().execute(command, source);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
        }
    }

    /** A right-click fires for the main hand, then the off hand, until a listener does not PASS. */
    private void use(class_2338 pos) {
        class_3965 hit = new class_3965(pos);
        // When every listener passes, nothing more happens here; in the game the block's own use
        // and then the held item's use would run next.
        for (class_1268 hand : class_1268.values()) {
            if (UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit) != class_1269.field_5811) {
                return;
            }
        }
    }

    private void setblock(String[] w) {
        if (w.length != 5 && w.length != 6) {
            throw new LineError(null);
        }
        class_2248 block = class_2246.ALL.stream().filter(b -> b.name().equals(w[4].replace("minecraft:", ""))).findFirst()
                .orElseThrow(() -> new LineError("unknown block " + w[4] + "; blocks: air, stone, glass, lectern, oak_wall_sign"));
        class_2680 state = block.method_9564();
        if (w.length == 6) {
            if (!block.hasFacing()) {
                throw new LineError(block.name() + " has no facing");
            }
            String facing = choice(w, 5, "north", "south", "east", "west");
            state = state.method_11657(class_3715.field_16404, class_2350.valueOf(facing.toUpperCase(Locale.ROOT)));
        }
        level.method_8652(pos(w, 1), state, 3);
    }

    private void sign(String[] w) {
        class_2338 pos = pos(w, 1);
        String text = w.length > 4 ? w[4] : "";
        boolean front = !text.matches("back( .*)?");
        if (text.matches("(front|back)( .*)?")) {
            text = text.replaceFirst("^(front|back) ?", "");
        }
        String[] lines = text.split("\\|", -1);
        if (lines.length > 4 || !(level.method_8321(pos) instanceof class_2625 sign)) {
            throw new LineError(lines.length > 4 ? "a sign has 4 lines" : "no sign at " + pos.x() + " " + pos.y() + " " + pos.z());
        }
        class_8242 signText = new class_8242();
        for (int i = 0; i < lines.length; i++) {
            signText = signText.method_49857(i, class_2561.method_43470(lines[i]));
        }
        sign.method_49840(signText, front);
    }

    private void villager(String[] w) {
        int extra = w.length - 5;
        if (extra != 0 && extra != 1 && extra != 3 && extra != 4) {
            throw new LineError(null);
        }
        class_6880<class_3852> profession = class_3852.REGISTRY.get(w[4].replace("minecraft:", ""))
                .orElseThrow(() -> new LineError("unknown profession " + w[4]));
        int villagerLevel = extra % 3 == 1 ? number(w, 5) : 1;
        if (villagerLevel < 1 || villagerLevel > 5) {
            throw new LineError("levels are 1 to 5");
        }
        class_2338 pos = pos(w, 1);
        class_1646 villager = new class_1646(class_1299.field_6077, level);
        villager.method_5814(pos.x() + 0.5, pos.y(), pos.z() + 0.5);
        villager.method_7195(new class_3850(profession, villagerLevel));
        if (extra >= 3) {
            villager.method_18868().method_18878(class_4140.field_18439, class_4208.method_19443(level.method_27983(), pos(w, w.length - 3)));
        }
        level.method_8649(villager);
    }

    private void trade(String[] w) {
        List<class_1646> villagers = villagers();
        int n = number(w, 1);
        int offerNumber = w.length > 2 ? number(w, 2) : 1;
        if (n < 1 || n > villagers.size()) {
            throw new LineError("no villager " + n);
        }
        List<class_1914> offers = villagers.get(n - 1).method_8264();
        if (offerNumber < 1 || offerNumber > offers.size()) {
            throw new LineError("villager " + n + " has no offer " + offerNumber);
        }
        class_1914 offer = offers.get(offerNumber - 1);
        if (offer.method_8249() >= offer.maxUses) {
            throw new LineError("offer " + offerNumber + " is out of stock");
        }
        villagers.get(n - 1).trade(offer);
    }

    /** villager N at X Y Z: PROFESSION level L, xp X, job X Y Z|none, glowing T ticks|not glowing; then its offers. */
    private void listVillagers() {
        int n = 0;
        for (class_1646 villager : villagers()) {
            class_3850 data = villager.method_7231();
            String job = villager.method_18868().method_18904(class_4140.field_18439)
                    .map(site -> site.comp_2208().x() + " " + site.comp_2208().y() + " " + site.comp_2208().z()).orElse("none");
            class_1293 glow = villager.effects.get(class_1294.field_5912);
            print("villager " + ++n + " at " + villager.method_23317() + " " + villager.method_23318() + " " + villager.method_23321()
                    + ": " + path(data.comp_3521()) + " level " + data.comp_3522() + ", xp " + villager.method_19269() + ", job " + job
                    + ", " + (glow == null ? "not glowing" : "glowing " + glow.duration() + " ticks"));
            int i = 0;
            for (class_1914 offer : villager.method_8264()) {
                print("  offer " + ++i + ": " + cost(offer.costA) + offer.costB.map(c -> " + " + cost(c)).orElse("")
                        + " -> " + stack(offer.method_8250()) + ", uses " + offer.method_8249() + "/" + offer.maxUses);
            }
        }
        if (n == 0) {
            print("no villagers");
        }
    }

    private static String cost(class_9306 cost) {
        return cost.count() + " " + cost.item().path();
    }

    /** "1 enchanted_book [efficiency 5]": count, item and stored enchantments. */
    private static String stack(class_1799 stack) {
        class_9304 stored = stack.method_58694(class_9334.field_49643);
        return stack.count + " " + stack.item.path() + (stored == null ? "" : " " + stored.levels().entrySet().stream()
                .map(e -> path(e.getKey()) + " " + e.getValue()).toList());
    }

    private static String path(class_6880<?> holder) {
        return holder.method_40230().map(key -> key.location().path()).orElse("?");
    }

    /** The full text with § codes; a click event follows its part as " {run COMMAND}". */
    public static String render(class_2561 message) {
        if (!(message instanceof class_5250 part)) {
            return message.getString();
        }
        StringBuilder text = new StringBuilder(part.ownText());
        class_2558 click = part.style.clickEvent();
        if (click != null) {
            text.append(" {run ").append(click.value()).append('}');
        }
        part.siblings.forEach(sibling -> text.append(render(sibling)));
        return text.toString();
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private static class_2338 pos(String[] w, int from) {
        return new class_2338(number(w, from), number(w, from + 1), number(w, from + 2));
    }

    private static int number(String[] w, int i) {
        try {
            return Integer.parseInt(w[i]);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new LineError(null);
        }
    }

    private static String choice(String[] w, int i, String... allowed) {
        if (w.length > i && List.of(allowed).contains(w[i])) {
            return w[i];
        }
        throw new LineError(null);
    }

    /** A console line that cannot run: the message, or the line's usage when null. */
    private static final class LineError extends RuntimeException {
        LineError(String message) {
            super(message);
        }
    }
}
