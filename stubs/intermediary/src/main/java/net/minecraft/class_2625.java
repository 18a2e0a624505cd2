// Stand-in for Minecraft's SignBlockEntity (intermediary class_2625): front and back text.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 front = new class_8242();
    private class_8242 back = new class_8242();

    public class_2625(class_1937 level, class_2338 pos) {
        super(level, pos);
    }

    public class_8242 method_49853() {
        return front;
    }

    public class_8242 method_49854() {
        return back;
    }

    public class_8242 method_49843(boolean isFront) {
        return isFront ? front : back;
    }

    public boolean method_49840(class_8242 text, boolean isFront) {
        if (isFront) {
            front = text;
        } else {
            back = text;
        }
        // Always true; Minecraft's sign returns false when the text is unchanged.
        return true;
    }
}
