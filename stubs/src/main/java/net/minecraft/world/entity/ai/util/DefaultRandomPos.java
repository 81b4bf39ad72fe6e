// Plain stand-in for net.minecraft.world.entity.ai.util.DefaultRandomPos, written for this project.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
