// Stand-in for the mod's view of which side predicts a dropped item.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
