// Stand-in for Minecraft's Level (intermediary class_1937): blocks by position over a stone floor at
// y 63, sign block entities, and entities in the order they were added.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    /** Seeds each new entity's random source, so runs repeat. */
    public final Random random = new Random(MinecraftServer.SEED);
    private final MinecraftServer server;
    private final class_5321<class_1937> dimension;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    protected class_1937(MinecraftServer server, class_5321<class_1937> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : (pos.y() == 63 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Placing a sign block makes its sign block entity; another block removes it. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        blocks.put(pos, state);
        if (!old.block().equals(state.block())) {
            blockEntities.remove(pos);
            if (state.block().sign()) {
                blockEntities.put(pos, new class_2625(this, pos));
            }
        }
        return true;
    }

    /** Tells clients about a block change: there are none. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    public boolean method_8608() {
        return false;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    public class_5455 method_30349() {
        return server.method_30611();
    }

    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        return true;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, entity -> true);
    }

    /** Entities of the type whose bounding box meets the box. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
