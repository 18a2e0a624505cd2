// Stand-in for Brigadier's CommandDispatcher: only what the mod and the consoles call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered command tree, runs command lines along it and suggests the next word.
 * Words are separated by single spaces; a node whose requirement fails for the source is skipped
 * as if it were not there. At each level a literal matching the word wins over the arguments.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    /** A child node matched from start of the line up to end. */
    private record Match<S>(CommandNode<S> node, int end) {
    }

    /** Adds the command; registering a literal again merges it into the one already there. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Runs a command line (without the leading slash) and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int pos = 0;
        while (node == root || pos < input.length()) {
            int start = node == root ? 0 : pos + 1;
            Match<S> match = match(node, input, start, source, arguments);
            if (match == null) {
                boolean hasChildren = node.getChildren().stream().anyMatch(child -> child.canUse(source));
                throw new CommandSyntaxException(node == root || hasChildren ? "Unknown command" : "Trailing data", input, wordEnd(input, start));
            }
            node = match.node();
            pos = match.end();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command", input, pos);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Suggests completions for the last word of the input (or for the rest of the line where a
     * greedy argument takes it): the visible literals starting with it, ignoring case, and what
     * the visible arguments' suggestion providers return. Sorted, without repeats.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int start = 0;
        while (input.indexOf(' ', start) >= 0) {
            Match<S> match;
            try {
                match = match(node, input, start, source, arguments);
            } catch (CommandSyntaxException e) {
                match = null;
            }
            if (match == null) {
                return CompletableFuture.completedFuture(new Suggestions(List.of()));
            }
            if (match.end() == input.length()) {
                break;
            }
            node = match.node();
            start = match.end() + 1;
        }
        String typed = input.substring(start).toLowerCase(Locale.ROOT);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        Set<String> texts = new LinkedHashSet<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    texts.add(child.getName());
                }
            } else if (child.getSuggestions() != null) {
                try {
                    Suggestions found = child.getSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)).join();
                    found.getList().forEach(suggestion -> texts.add(suggestion.getText()));
                } catch (CommandSyntaxException e) {
                    // A provider that cannot suggest here adds nothing.
                }
            }
        }
        List<Suggestion> list = new ArrayList<>();
        texts.stream().sorted(String.CASE_INSENSITIVE_ORDER).forEach(text -> list.add(new Suggestion(text)));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }

    /**
     * Matches the word at start against the visible children of node: a literal of that name
     * first, then each argument in order (a greedy one takes the rest of the line). Stores the
     * parsed argument value. Returns null when nothing matches; when only arguments were tried
     * and all failed, throws the first argument's error.
     */
    private Match<S> match(CommandNode<S> node, String input, int start, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int end = wordEnd(input, start);
        String word = input.substring(start, end);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.canUse(source) && child.getName().equals(word)) {
                return new Match<>(child, end);
            }
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) {
                continue;
            }
            int argumentEnd = child.getType().isGreedy() ? input.length() : end;
            try {
                arguments.put(child.getName(), child.getType().parse(input, start, argumentEnd));
                return new Match<>(child, argumentEnd);
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }

    private static int wordEnd(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }
}
