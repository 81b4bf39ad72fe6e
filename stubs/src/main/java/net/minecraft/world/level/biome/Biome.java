// Plain stand-in for net.minecraft.world.level.biome.Biome, written for this project.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class Biome {
    private final MobSpawnSettings mobSettings;
    private final List<List<PlacedFeature>> features = new ArrayList<>();

    public Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings m_47518_() {
        return mobSettings;
    }

    /** The placed features of one generation step (0-10), in the order they are placed. */
    public List<PlacedFeature> features(int step) {
        while (features.size() <= step) features.add(new ArrayList<>());
        return features.get(step);
    }

    public List<List<PlacedFeature>> allFeatures() {
        return features;
    }
}
