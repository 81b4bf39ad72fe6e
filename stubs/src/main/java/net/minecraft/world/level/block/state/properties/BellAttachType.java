// Plain stand-in for net.minecraft.world.level.block.state.properties.BellAttachType, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum BellAttachType {
    CEILING, FLOOR;
}
