// Plain stand-in for net.minecraft.world.InteractionResult, written for this project.
package net.minecraft.world;

public enum InteractionResult {
    PASS;
}
