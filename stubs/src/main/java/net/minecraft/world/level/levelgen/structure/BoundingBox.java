// Plain stand-in for net.minecraft.world.level.levelgen.structure.BoundingBox, written for this project.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
