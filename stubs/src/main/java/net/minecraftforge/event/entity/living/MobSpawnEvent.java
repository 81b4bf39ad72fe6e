// Plain stand-in for net.minecraftforge.event.entity.living.MobSpawnEvent, written for this project.
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent {
    public static class FinalizeSpawn {
    }
}
