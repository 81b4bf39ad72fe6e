// Plain stand-in for net.minecraft.client.multiplayer.ClientLevel, written for this project.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/** The client's copy of the level the player is in. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
        super(dimension, dimensionType, true, seed);
    }

    /** A sound heard only here; sounds are not played. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) { }
}
