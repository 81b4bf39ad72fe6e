// Plain stand-in for net.minecraft.world.entity.Display, written for this project.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** Display entities are only drawn; the stand-in keeps their block state tag and draws nothing. */
public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public static class BlockDisplay extends Display {
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            if (tag.m_128441_("block_state")) blockState = tag.m_128469_("block_state");
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128365_("block_state", blockState);
        }
    }
}
