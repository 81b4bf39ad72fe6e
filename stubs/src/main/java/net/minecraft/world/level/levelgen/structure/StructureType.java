// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructureType, written for this project.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

/** A kind of structure: it names the codec that reads such structures from data. */
public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
