// Plain stand-in for net.minecraft.tags.BlockTags, written for this project.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only five tags here; the game's BlockTags defines many more.
 */
public class BlockTags {
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13041_ = tag("flowers");
    public static final TagKey<Block> f_13104_ = tag("saplings");
    public static final TagKey<Block> f_13106_ = tag("logs");
    public static final TagKey<Block> f_144274_ = tag("dirt");

    private static TagKey<Block> tag(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
