// Plain stand-in for net.minecraft.world.BossEvent, written for this project.
package net.minecraft.world;

public class BossEvent {
    public static enum BossBarColor {
        PINK,PURPLE,RED;
    }
    public static enum BossBarOverlay {
        NOTCHED_10,PROGRESS;
    }
}
