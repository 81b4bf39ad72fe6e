// Plain stand-in for net.minecraft.world.level.block.state.properties.SlabType, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    BOTTOM,DOUBLE,TOP;
}
