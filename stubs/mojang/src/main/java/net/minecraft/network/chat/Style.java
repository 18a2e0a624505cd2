// Stand-in for Minecraft's Style: only the click event.
package net.minecraft.network.chat;

/**
 * Unlike Minecraft's Style, no color or formatting.
 */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ClickEvent clickEvent;

    private Style(ClickEvent clickEvent) {
        this.clickEvent = clickEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(event);
    }
}
