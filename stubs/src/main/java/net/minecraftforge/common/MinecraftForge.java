// Plain stand-in for net.minecraftforge.common.MinecraftForge, written for this project.
package net.minecraftforge.common;

public enum MinecraftForge {
    EVENT_BUS;
}
