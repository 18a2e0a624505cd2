// Stand-in for the loaders' start-up (Fabric, NeoForge, Forge): finds a part's entry class as each loader
// does, creates it, and fires that loader's command-registration and right-click events.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;

public final class Loader {
    private static final ClassLoader CLASSES = Loader.class.getClassLoader();

    private final String name;

    private Loader(String name) {
        this.name = name;
    }

    // Each start is a new game: the loaders' static events and buses begin empty.
    public static Loader start(String name) {
        UseBlockCallback.EVENT.clear();
        CommandRegistrationCallback.EVENT.clear();
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        net.minecraftforge.event.RegisterCommandsEvent.BUS.clear();
        RightClickBlock.BUS.clear();
        try {
            switch (name) {
                case "fabric" -> startFabric();
                case "neoforge" -> startMods("META-INF/neoforge.mods.toml", c -> {
                    net.neoforged.fml.common.Mod mod = c.getAnnotation(net.neoforged.fml.common.Mod.class);
                    return mod == null ? null : mod.value();
                }, BusBuilder.builder().build());
                case "forge" -> startMods("META-INF/mods.toml", c -> {
                    net.minecraftforge.fml.common.Mod mod = c.getAnnotation(net.minecraftforge.fml.common.Mod.class);
                    return mod == null ? null : mod.value();
                }, new FMLJavaModLoadingContext());
                default -> throw new IllegalArgumentException("unknown loader: " + name);
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("the " + name + " loader could not start the mod", e);
        }
        return new Loader(name);
    }

    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, MinecraftServer server) {
        switch (name) {
            case "fabric" -> CommandRegistrationCallback.EVENT.invoker().register(dispatcher,
                new CommandBuildContext(server.registryAccess()), Commands.CommandSelection.DEDICATED);
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(dispatcher));
            default -> net.minecraftforge.event.RegisterCommandsEvent.BUS.post(
                new net.minecraftforge.event.RegisterCommandsEvent(dispatcher));
        }
    }

    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        switch (name) {
            case "fabric":
                return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
            case "neoforge": {
                var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
                    .RightClickBlock(player, level, hand, hit.getBlockPos()));
                return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
            }
            default: {
                var event = new RightClickBlock(player, level, hand, hit.getBlockPos());
                return RightClickBlock.BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
            }
        }
    }

    // Fabric: every fabric.mod.json on the class path; each "main" entrypoint is created and initialized.
    private static void startFabric() throws IOException, ReflectiveOperationException {
        for (Enumeration<URL> urls = CLASSES.getResources("fabric.mod.json"); urls.hasMoreElements(); ) {
            JsonObject json;
            try (Reader in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(in).getAsJsonObject();
            }
            JsonObject entrypoints = json.getAsJsonObject("entrypoints");
            JsonArray main = entrypoints == null ? null : entrypoints.getAsJsonArray("main");
            if (main == null) continue;
            for (JsonElement entry : main) {
                // Only "main" entrypoints are run, never "client" or "server". An object entry's
                // "adapter" is ignored, and Fabric's "Class::member" form is not handled.
                String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                Class<?> type = Class.forName(className, true, CLASSES);
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    // NeoForge and Forge: the modIds of each mods toml; the class of the same class-path entry annotated @Mod
    // with that modId is constructed with the loader's argument (mod event bus or loading context).
    private static void startMods(String toml, Function<Class<?>, String> modIdOf, Object argument)
            throws IOException, URISyntaxException, ReflectiveOperationException {
        for (Enumeration<URL> urls = CLASSES.getResources(toml); urls.hasMoreElements(); ) {
            URL url = urls.nextElement();
            List<String> modIds = modIds(url);
            for (String className : classNames(url, toml)) {
                Class<?> type;
                try {
                    // The class is loaded only to read its @Mod annotation, and classes that fail
                    // to load are skipped, whereas FML reads the annotation from scan data.
                    type = Class.forName(className, false, CLASSES);
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                if (modIds.remove(modIdOf.apply(type))) construct(type, argument);
            }
            if (!modIds.isEmpty()) throw new IllegalStateException("no @Mod class for " + modIds + " in " + url);
        }
    }

    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String text;
        try (var in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        boolean inMods = false;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) {
                inMods = line.equals("[[mods]]");
            } else if (inMods && line.contains("=") && line.substring(0, line.indexOf('=')).trim().equals("modId")) {
                // Only a double-quoted modId on one line is found. TOML's single-quoted and
                // inline-table forms, which real loaders accept, are missed.
                int open = line.indexOf('"');
                ids.add(line.substring(open + 1, line.indexOf('"', open + 1)));
            }
        }
        return ids;
    }

    private static List<String> classNames(URL toml, String tomlPath) throws IOException, URISyntaxException {
        List<String> files = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(JarEntry::getName).forEach(files::add);
            }
        } else {
            Path root = Path.of(toml.toURI());
            for (String ignored : tomlPath.split("/")) root = root.getParent();
            Path base = root;
            try (Stream<Path> walk = Files.walk(base)) {
                walk.map(p -> base.relativize(p).toString().replace('\\', '/')).forEach(files::add);
            }
        }
        List<String> names = new ArrayList<>();
        for (String file : files) {
            if (file.endsWith(".class") && !file.endsWith("-info.class")) {
                names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
            }
        }
        return names;
    }

    private static void construct(Class<?> type, Object argument) throws ReflectiveOperationException {
        // Only a public constructor with no parameters or one matching parameter is used. NeoForge
        // also accepts constructors taking any mix of IEventBus, ModContainer and Dist.
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 0) {
                constructor.newInstance();
                return;
            }
            if (parameters.length == 1 && parameters[0].isInstance(argument)) {
                constructor.newInstance(argument);
                return;
            }
        }
        throw new IllegalStateException(type.getName() + " has no constructor taking " + argument.getClass().getSimpleName());
    }
}
