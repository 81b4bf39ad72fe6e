// Plain stand-in for net.minecraft.world.item.Tiers, written for this project.
package net.minecraft.world.item;

public enum Tiers {
    DIAMOND,IRON;
}
