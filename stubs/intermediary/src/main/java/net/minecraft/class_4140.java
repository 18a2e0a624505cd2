// Stand-in for Minecraft's MemoryModuleType (intermediary class_4140): only the job site memory.
package net.minecraft;

public final class class_4140<T> {
    public static final class_4140<class_4208> field_18439 = new class_4140<>();
}
