// Stand-in for Minecraft's SharedSuggestionProvider: suggests the candidates matching what is typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** Keeps candidates that start with the typed text, or have a word after "_" that does. */
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(c -> c.startsWith(typed) || c.contains("_" + typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
