// Plain stand-in for net.minecraft.world.level.block.Block, written for this project.
package net.minecraft.world.level.block;

public enum Block {
    COLLIDER;
}
