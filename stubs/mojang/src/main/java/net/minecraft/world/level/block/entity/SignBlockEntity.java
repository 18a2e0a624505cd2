// Stand-in for Minecraft's SignBlockEntity: front and back text of a sign block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(Level level, BlockPos pos) {
        super(level, pos);
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    public SignText getText(SignTextSlot slot) {
        return getText(slot == SignTextSlot.FRONT);
    }

    /**
     * This stub returns true even when the text is unchanged and marks nothing as changed, while
     * Minecraft's sign returns false then.
     */
    public boolean setText(SignText text, SignTextSlot slot) {
        if (slot == SignTextSlot.FRONT) {
            frontText = text;
        } else {
            backText = text;
        }
        return true;
    }
}
