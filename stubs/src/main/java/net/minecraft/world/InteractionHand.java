// Plain stand-in for net.minecraft.world.InteractionHand, written for this project.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND;
}
