// Stand-in for Brigadier's ArgumentType: only what the mod and the consoles call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument; the dispatcher decides which part of the line it gets. */
public interface ArgumentType<T> {
    /** Parses input from start to end (one word, or the rest of the line when greedy). */
    T parse(String input, int start, int end) throws CommandSyntaxException;

    /** True when the argument takes the rest of the line, spaces included. */
    default boolean isGreedy() {
        return false;
    }
}
