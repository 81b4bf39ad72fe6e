// Plain stand-in for net.minecraft.nbt.NbtUtils, written for this project.
package net.minecraft.nbt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class NbtUtils {
    /** The state's block id under "Name" (its properties are not written). */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        tag.m_128359_("Name", String.valueOf(id));
        return tag;
    }
}
