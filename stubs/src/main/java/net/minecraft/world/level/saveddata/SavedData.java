// Plain stand-in for net.minecraft.world.level.saveddata.SavedData, written for this project.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data a level keeps beside its blocks and entities, saved under a name. */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
