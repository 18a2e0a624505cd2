// Stand-in for Minecraft's SignText (intermediary class_8242): four lines, changed by copying.
package net.minecraft;

import java.util.Arrays;

public final class class_8242 {
    private final class_2561[] messages;

    public class_8242() {
        this(new class_2561[4]);
        Arrays.setAll(messages, i -> class_2561.method_43470(""));
    }

    private class_8242(class_2561[] messages) {
        this.messages = messages;
    }

    public class_8242 method_49857(int line, class_2561 text) {
        class_2561[] copy = messages.clone();
        copy[line] = text;
        return new class_8242(copy);
    }

    /**
     * filtered is ignored here; SignText would return its filtered lines.
     */
    public class_2561 method_49859(int line, boolean filtered) {
        return messages[line];
    }

    public class_2561[] method_49877(boolean filtered) {
        return messages.clone();
    }
}
