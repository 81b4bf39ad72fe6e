// Plain stand-in for net.minecraft.world.entity.RelativeMovement, written for this project.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT;
}
