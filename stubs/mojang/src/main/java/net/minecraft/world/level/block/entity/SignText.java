// Stand-in for Minecraft's SignText: the four lines of one side of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /** The stand-in keeps no filtered text, so filtered and unfiltered lines are the same. */
    public Component[] getMessages(boolean filtered) {
        return messages.clone();
    }

    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public SignText asMutable() {
        return new SignText(messages.clone());
    }

    public SignText setLine(int line, Component message) {
        messages[line] = message;
        return this;
    }

    public SignText asImmutable() {
        return new SignText(messages.clone());
    }
}
