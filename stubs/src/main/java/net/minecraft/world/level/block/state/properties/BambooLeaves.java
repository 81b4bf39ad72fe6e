// Plain stand-in for net.minecraft.world.level.block.state.properties.BambooLeaves, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum BambooLeaves {
    LARGE,NONE,SMALL;
}
