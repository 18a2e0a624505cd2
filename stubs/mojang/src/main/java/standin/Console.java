// Stand-in host console: a stand-in server with one overworld (stone floor at y 63) and one
// creative player at 0 64 0 facing north, the part's mod started by the stand-in loader, and
// console lines that act for the player and print every message the mod sends.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Console {
    private static final Pattern SIGN = Pattern.compile("sign\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)(?:\\s+(front|back)\\b)?\\s*(.*)");

    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = new ServerPlayer(server, level);
    private final Loader loader;
    private int playerMessagesShown;
    private int serverMessagesShown;

    private Console(String loaderName) {
        player.setPos(0.5, 64, 0.5);
        player.setYRot(Direction.NORTH.toYRot());
        player.setYHeadRot(Direction.NORTH.toYRot());
        player.setGameMode(GameType.CREATIVE);
        level.addFreshEntity(player);
        loader = Loader.start(loaderName);
        loader.registerCommands(server.getCommands().getDispatcher(), server);
    }

    /** Starts the server and the mod under the loader "fabric", "neoforge" or "forge". */
    public static Console start(String loader) {
        return new Console(loader);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** The level's villagers in spawn order; villager N of the console lines is villagers().get(N - 1). */
    public List<Villager> villagers() {
        return level.getEntities().stream().filter(Villager.class::isInstance).map(Villager.class::cast).toList();
    }

    /** Runs "/command" as the server's own source (not a player) and returns what it printed. */
    public List<String> runAsServer(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        return flush(new ArrayList<>());
    }

    /** Runs one console line and returns what it printed (each line is also printed to standard output). */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String[] w = line.trim().split("\\s+");
        try {
            if (line.trim().startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
            } else if (!w[0].isEmpty() && !w[0].startsWith("#")) {
                switch (w[0]) {
                    case "use" -> use(pos(w, 1));
                    case "setblock" -> setBlock(w, out);
                    case "sign" -> sign(line.trim(), out);
                    case "villager" -> spawnVillager(w, out);
                    case "trade" -> trade(w, out);
                    case "gamemode" -> {
                        player.setGameMode(GameType.valueOf(w[1].toUpperCase(Locale.ROOT)));
                        out.add("Game mode: " + w[1]);
                    }
                    case "villagers" -> listVillagers(out);
                    default -> out.add("Unknown console line: " + line);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.add("Error: " + e);
        }
        out.forEach(Console::print);
        return flush(out);
    }

    /** args[0] is the loader; reads console lines from standard input until its end. */
    public static void main(String[] args) throws IOException {
        Console console = start(args.length > 0 ? args[0] : "fabric");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                print("> " + line);
            }
            console.run(line);
        }
    }

    /** Adds the messages the player and the server received since the last call, printing them. */
    private List<String> flush(List<String> out) {
        List<Component> playerMessages = player.getMessages();
        List<Component> serverMessages = server.getMessages();
        List<Component> fresh = new ArrayList<>(playerMessages.subList(playerMessagesShown, playerMessages.size()));
        fresh.addAll(serverMessages.subList(serverMessagesShown, serverMessages.size()));
        playerMessagesShown = playerMessages.size();
        serverMessagesShown = serverMessages.size();
        for (Component message : fresh) {
            String text = render(message);
            print(text);
            out.add(text);
        }
        return out;
    }

    /** The full text; a part that runs a command on click is followed by " {run /command}". */
    public static String render(Component component) {
        StringBuilder text = new StringBuilder(component.getContents());
        if (component.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
            text.append(" {run ").append(run.command()).append('}');
        }
        component.getSiblings().forEach(sibling -> text.append(render(sibling)));
        return text.toString();
    }

    /** Prints in UTF-8 whatever the platform's encoding, so the § codes stay. */
    private static void print(String line) {
        System.out.writeBytes((line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        System.out.flush();
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** Right-click: the main hand, then the off hand unless the main hand's use consumed the click. */
    private void use(BlockPos pos) {
        // The hit is always on the top face at the block's centre, whatever the player's position
        // or facing.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        // Only the loader's event runs: when both hands pass, no block or item use follows,
        // whereas the game goes on to the block's and the item's own use.
        InteractionResult result = loader.useBlock(player, level, InteractionHand.MAIN_HAND, hit);
        if (!result.consumesAction()) {
            loader.useBlock(player, level, InteractionHand.OFF_HAND, hit);
        }
    }

    private void setBlock(String[] w, List<String> out) {
        BlockPos pos = pos(w, 1);
        Block block = Blocks.byId(w[4]);
        if (block == null) {
            out.add("Unknown block: " + w[4]);
            return;
        }
        BlockState state = block.defaultBlockState();
        if (w.length > 5) {
            Direction facing = Direction.byName(w[5]);
            if (facing == null || facing.getStepY() != 0 || !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                out.add("Cannot face " + block + " " + w[5]);
                return;
            }
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        out.add("Changed the block at " + pos + " to " + block + (w.length > 5 ? " facing " + w[5] : ""));
    }

    /** Writes the lines (split at "|") on one side; places a standing oak sign first where there is no sign. */
    private void sign(String line, List<String> out) {
        Matcher m = SIGN.matcher(line);
        if (!m.matches()) {
            out.add("Usage: sign X Y Z [front|back] LINE|LINE...");
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity)) {
            level.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState(), Block.UPDATE_ALL);
        }
        SignBlockEntity sign = (SignBlockEntity) level.getBlockEntity(pos);
        SignTextSlot side = "back".equals(m.group(4)) ? SignTextSlot.BACK : SignTextSlot.FRONT;
        String[] lines = m.group(5).split("\\|", -1);
        SignText text = new SignText();
        for (int i = 0; i < Math.min(4, lines.length); i++) {
            text.setLine(i, Component.literal(lines[i]));
        }
        sign.setText(text, side);
        out.add("Sign at " + pos + ", " + side.name().toLowerCase(Locale.ROOT) + ": " + m.group(5));
    }

    /** villager X Y Z PROFESSION [LEVEL] [JOBX JOBY JOBZ] */
    private void spawnVillager(String[] w, List<String> out) {
        Optional<Holder.Reference<VillagerProfession>> profession =
                server.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).get(w[4]);
        if (profession.isEmpty()) {
            out.add("Unknown profession: " + w[4]);
            return;
        }
        int villagerLevel = w.length == 6 || w.length == 9 ? Integer.parseInt(w[5]) : 1;
        Villager villager = new Villager(EntityTypes.VILLAGER, level);
        BlockPos pos = pos(w, 1);
        villager.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        villager.setVillagerData(villager.getVillagerData().withProfession(profession.get()).withLevel(villagerLevel));
        villager.setVillagerXp(VillagerData.getMinXpPerLevel(villagerLevel));
        if (w.length >= 8) {
            // The memory is set directly and no point of interest is claimed, unlike the game's
            // job-site acquisition.
            villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos(w, w.length - 3)));
        }
        level.addFreshEntity(villager);
        out.add("Villager " + villagers().size() + " spawned at " + position(villager.position()));
    }

    /** trade N [OFFER]: the player uses villager N's offer (default 1) once. */
    private void trade(String[] w, List<String> out) {
        List<Villager> villagers = villagers();
        int number = Integer.parseInt(w[1]);
        if (number < 1 || number > villagers.size()) {
            out.add("No villager " + number);
            return;
        }
        Villager villager = villagers.get(number - 1);
        int index = w.length > 2 ? Integer.parseInt(w[2]) : 1;
        if (index < 1 || index > villager.getOffers().size()) {
            out.add("Villager " + number + " has no offer " + index);
            return;
        }
        MerchantOffer offer = villager.getOffers().get(index - 1);
        if (offer.isOutOfStock()) {
            out.add("Villager " + number + " offer " + index + " is out of stock");
            return;
        }
        // Only the villager's side of a trade happens here: no cost is taken from the player and
        // no result item is given, unlike trading through the merchant screen.
        villager.notifyTrade(offer);
        out.add("Villager " + number + " offer " + index + " used: uses " + offer.getUses() + "/" + offer.getMaxUses()
                + ", villager XP " + villager.getVillagerXp() + ", level " + villager.getVillagerData().level());
    }

    private void listVillagers(List<String> out) {
        List<Villager> villagers = villagers();
        if (villagers.isEmpty()) {
            out.add("No villagers");
        }
        for (int n = 1; n <= villagers.size(); n++) {
            Villager v = villagers.get(n - 1);
            MobEffectInstance glowing = v.getEffect(MobEffects.GLOWING);
            out.add("Villager " + n + " at " + position(v.position()) + ": "
                    + v.getVillagerData().profession().unwrapKey().map(k -> k.identifier().getPath()).orElse("?")
                    + ", level " + v.getVillagerData().level() + ", XP " + v.getVillagerXp()
                    + ", job site " + v.getBrain().getMemory(MemoryModuleType.JOB_SITE).map(p -> p.pos().toString()).orElse("none")
                    + ", " + (glowing == null ? "not glowing" : "glowing " + glowing.getDuration() + " ticks"));
            for (int i = 0; i < v.getOffers().size(); i++) {
                MerchantOffer offer = v.getOffers().get(i);
                out.add("  offer " + (i + 1) + ": " + cost(offer.getItemCostA())
                        + offer.getItemCostB().map(b -> " + " + cost(b)).orElse("") + " -> " + stack(offer.getResult())
                        + " (uses " + offer.getUses() + "/" + offer.getMaxUses() + ")");
            }
        }
    }

    private static String cost(ItemCost cost) {
        return cost.count() + " " + cost.itemStack().getHoverName().getString();
    }

    /** Count and name, then its enchantments, potion or stew effects in brackets. */
    private static String stack(ItemStack stack) {
        List<String> extras = new ArrayList<>();
        for (ItemEnchantments enchantments : new ItemEnchantments[] {stack.get(DataComponents.STORED_ENCHANTMENTS), stack.get(DataComponents.ENCHANTMENTS)}) {
            if (enchantments != null) {
                enchantments.entrySet().forEach(e -> extras.add(e.getKey().value().description().getString() + " " + e.getIntValue()));
            }
        }
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        if (potion != null) {
            potion.getAllEffects().forEach(e -> extras.add("potion " + potion.potion().flatMap(Holder::unwrapKey).map(k -> k.identifier().getPath()).orElse("custom")
                    + ": " + Component.translatable(e.getEffect().value().getDescriptionId()).getString() + (e.getAmplifier() > 0 ? " " + (e.getAmplifier() + 1) : "") + " " + e.getDuration() + " ticks"));
        }
        SuspiciousStewEffects stew = stack.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
        if (stew != null) {
            stew.effects().forEach(e -> extras.add("stew: " + Component.translatable(e.effect().value().getDescriptionId()).getString() + " " + e.duration() + " ticks"));
        }
        return stack.getCount() + " " + stack.getHoverName().getString() + (extras.isEmpty() ? "" : " [" + String.join(", ", extras) + "]");
    }

    private static String position(Vec3 p) {
        return number(p.x()) + " " + number(p.y()) + " " + number(p.z());
    }

    private static String number(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }
}
