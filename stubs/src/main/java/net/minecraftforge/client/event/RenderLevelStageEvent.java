// Plain stand-in for net.minecraftforge.client.event.RenderLevelStageEvent, written for this project.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent {
    public static enum Stage {
        AFTER_PARTICLES;
    }
}
