// Plain stand-in for net.minecraftforge.client.ConfigScreenHandler, written for this project.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    /** A mod's config screen, built from the client and the screen it returns to (the Mods list). */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
