// Plain stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation, written for this project.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
}
