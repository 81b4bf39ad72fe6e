// Plain stand-in for net.minecraft.world.level.block.state.properties.DoubleBlockHalf, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    LOWER,UPPER;
}
