// Plain stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate, written for this project.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;

/** A saved block layout; only its size is read here. */
public class StructureTemplate {
    private final BlockPos size;

    public StructureTemplate(BlockPos size) {
        this.size = size;
    }

    public BlockPos m_163801_() {
        return size;
    }
}
