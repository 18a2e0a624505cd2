// Stand-in for Forge's FMLJavaModLoadingContext: handed to the @Mod constructor; the mod calls nothing on it.
package net.minecraftforge.fml.javafmlmod;

public final class FMLJavaModLoadingContext {
}
