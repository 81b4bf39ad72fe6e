// Plain stand-in for net.minecraft.world.entity.Display, written for this project.
package net.minecraft.world.entity;

public class Display {
    public static class BlockDisplay {
    }
}
