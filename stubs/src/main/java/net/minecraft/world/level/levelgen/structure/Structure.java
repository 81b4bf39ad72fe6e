// Plain stand-in for net.minecraft.world.level.levelgen.structure.Structure, written for this project.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
