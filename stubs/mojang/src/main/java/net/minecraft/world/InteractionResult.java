// Stand-in for Minecraft's InteractionResult: what a use did; SUCCESS and CONSUME end the click.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, FAIL, PASS;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
