// Stand-in for Brigadier's CommandSyntaxException: only what the mod and the consoles call.
package com.mojang.brigadier.exceptions;

/** A command line that could not be parsed; the message points at where parsing stopped. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** input is the whole command line, cursor the position just after the offending text. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** For example "Unknown command: reroll lsit<--[HERE]". */
    @Override
    public String getMessage() {
        return super.getMessage() + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
