// Plain stand-in for net.minecraft.tags.ItemTags, written for this project.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> f_13167_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "wool"));
}
