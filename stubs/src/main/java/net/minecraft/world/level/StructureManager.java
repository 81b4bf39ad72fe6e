// Plain stand-in for net.minecraft.world.level.StructureManager, written for this project.
package net.minecraft.world.level;

public class StructureManager {
}
