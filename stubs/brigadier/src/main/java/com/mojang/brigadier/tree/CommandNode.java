// Stand-in for Brigadier's command tree nodes: one class for the root, literals and arguments.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A node of the registered tree: a literal word (type null) or a typed argument. */
public final class CommandNode<S> {
    private final String name;
    private ArgumentType<?> type;
    private Command<S> command;
    private Predicate<S> requirement;
    private SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    /** Null for a literal node. */
    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }

    /** Whether the node is visible to the source: its requirement holds. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /**
     * Adds a child. A child of the same name and kind already there takes over the new node's
     * command, requirement, argument type and suggestions, and merges its children.
     */
    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            if (child.name.equals(node.name) && (child.type == null) == (node.type == null)) {
                if (node.command != null) {
                    child.command = node.command;
                }
                if (node.suggestions != null) {
                    child.suggestions = node.suggestions;
                }
                child.type = node.type;
                child.requirement = node.requirement;
                for (CommandNode<S> grandchild : node.children) {
                    child.addChild(grandchild);
                }
                return;
            }
        }
        children.add(node);
    }
}
