// Stand-in for Minecraft's Player: game mode, a 36-slot inventory, dropped stacks, received messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final List<ItemStack> inventory = new ArrayList<>();
    private final List<ItemStack> dropped = new ArrayList<>();
    private final List<Component> messages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level) {
        super(EntityTypes.PLAYER, level);
        for (int i = 0; i < 36; i++) {
            inventory.add(ItemStack.EMPTY);
        }
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    /** The 36 slots; empty ones hold ItemStack.EMPTY. */
    public List<ItemStack> getInventory() {
        return inventory;
    }

    /**
     * Fills stacks of the same item first, then empty slots, taking the count out of the given
     * stack; true when all of it fit.
     */
    public boolean addItem(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < inventory.size() && !stack.isEmpty(); i++) {
                ItemStack slot = inventory.get(i);
                if (pass == 0 ? ItemStack.isSameItemSameComponents(slot, stack) : slot.isEmpty()) {
                    if (slot.isEmpty()) {
                        slot = stack.copyWithCount(0);
                        inventory.set(i, slot);
                    }
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        return stack.isEmpty();
    }

    /** Throws the stack on the ground in front of the player. */
    public void drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        dropped.add(stack.copy());
        stack.shrink(stack.getCount());
    }

    public List<ItemStack> getDroppedItems() {
        return dropped;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Every message the player received, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }
}
