// Stand-in for Minecraft's CommandBuildContext (intermediary class_7157): the registries commands see.
package net.minecraft;

public record class_7157(class_5455 registries) {
}
