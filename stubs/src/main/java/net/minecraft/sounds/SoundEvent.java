// Plain stand-in for net.minecraft.sounds.SoundEvent, written for this project.
package net.minecraft.sounds;

public class SoundEvent {
}
