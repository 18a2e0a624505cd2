// Stand-in for Minecraft's InteractionResult (intermediary class_1269): PASS and SUCCESS.
package net.minecraft;

public enum class_1269 { field_5811, field_5812 }
