// Stand-in for Minecraft's Direction (intermediary class_2350): the six directions and turns.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** Clockwise, seen from above. */
    static final List<class_2350> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

    public final int dx;
    public final int dy;
    public final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    public class_2350 method_10170() {
        return HORIZONTAL.get((HORIZONTAL.indexOf(this) + 1) % 4);
    }

    public class_2350 method_10160() {
        return HORIZONTAL.get((HORIZONTAL.indexOf(this) + 3) % 4);
    }

    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float method_10144() {
        return (HORIZONTAL.indexOf(this) * 90 + 180) % 360;
    }

    /** Direction.Plane: field_11062 is the horizontal plane. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        @Override
        public Iterator<class_2350> iterator() {
            return HORIZONTAL.iterator();
        }
    }
}
