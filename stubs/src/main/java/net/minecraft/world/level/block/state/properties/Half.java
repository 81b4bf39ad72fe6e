// Plain stand-in for net.minecraft.world.level.block.state.properties.Half, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    BOTTOM,TOP;
}
