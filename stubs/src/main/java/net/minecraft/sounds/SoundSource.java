// Plain stand-in for net.minecraft.sounds.SoundSource, written for this project.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, HOSTILE, NEUTRAL, PLAYERS;
}
