// Plain stand-in for net.minecraft.world.item.crafting.Recipe, written for this project.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface Recipe<C> {
    /** getId */
    ResourceLocation m_6423_();
}
