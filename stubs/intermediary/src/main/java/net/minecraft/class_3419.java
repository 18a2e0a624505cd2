// Stand-in for Minecraft's SoundSource (intermediary class_3419): the neutral sound source, by name.
package net.minecraft;

public final class class_3419 {
    public static final String field_15254 = "neutral";
}
