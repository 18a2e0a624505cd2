// Stand-in for Brigadier's Suggestions: only what the mod and the consoles call.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The suggestions for the word being typed. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
