// Stand-in for Minecraft's Component: chat text, literal or translated, with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Resolved through every assets/NAMESPACE/lang/en_us.json; %s and %N$s take the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** This part's own text, without the appended parts. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }
}
