// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructureSet, written for this project.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Structures that share one placement. */
public class StructureSet {
    private final List<Structure> structures;
    private final StructurePlacement placement;

    public StructureSet(List<Structure> structures, StructurePlacement placement) {
        this.structures = structures;
        this.placement = placement;
    }

    public StructurePlacement f_210004_() {
        return placement;
    }
}
