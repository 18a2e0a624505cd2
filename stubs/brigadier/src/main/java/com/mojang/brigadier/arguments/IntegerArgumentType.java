// Stand-in for Brigadier's IntegerArgumentType: only what the mod and the consoles call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number of at least a minimum. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String input, int start, int end) throws CommandSyntaxException {
        String text = input.substring(start, end);
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected integer", input, end);
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + text + "'", input, end);
        }
        // The error cursor points just after the number here, while Brigadier's
        // IntegerArgumentType resets it to the number's start.
        if (value < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value, input, end);
        }
        return value;
    }
}
