// Plain stand-in for net.minecraft.world.level.block.state.properties.RailShape, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum RailShape {
    EAST_WEST;
}
