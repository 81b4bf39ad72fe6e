// Plain stand-in for net.minecraft.world.item.UseAnim, written for this project.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    TOOT_HORN;
}
