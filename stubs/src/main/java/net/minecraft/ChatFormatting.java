// Plain stand-in for net.minecraft.ChatFormatting, written for this project.
package net.minecraft;

public enum ChatFormatting {
    AQUA, BOLD, DARK_GRAY, DARK_GREEN, DARK_PURPLE, DARK_RED, GOLD, GRAY, ITALIC, LIGHT_PURPLE, RED, YELLOW;
}
