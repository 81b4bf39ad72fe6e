// Plain stand-in for net.minecraft.world.level.biome.Biome, written for this project.
package net.minecraft.world.level.biome;

public class Biome {
    private final MobSpawnSettings mobSettings;

    public Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings m_47518_() {
        return mobSettings;
    }
}
