// Stand-in for Brigadier's Suggestion: only what the mod and the consoles call.
package com.mojang.brigadier.suggestion;

/** One suggested text for the word being typed. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
