// Plain stand-in for net.minecraft.world.level.biome.MobSpawnSettings, written for this project.
package net.minecraft.world.level.biome;

public class MobSpawnSettings {
    public static class SpawnerData {
    }
}
