// Stand-in for Brigadier's StringArgumentType: only what the mod and the consoles call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Text argument; only the greedy kind (the rest of the line, spaces included) is used. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String input, int start, int end) throws CommandSyntaxException {
        if (start >= end) {
            throw new CommandSyntaxException("Expected text", input, end);
        }
        return input.substring(start, end);
    }

    @Override
    public boolean isGreedy() {
        return true;
    }
}
