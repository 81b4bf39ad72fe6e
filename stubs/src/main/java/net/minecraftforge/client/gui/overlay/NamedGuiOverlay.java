// Plain stand-in for net.minecraftforge.client.gui.overlay.NamedGuiOverlay, written for this project.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
