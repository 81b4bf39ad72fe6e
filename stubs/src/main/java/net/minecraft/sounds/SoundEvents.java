// Plain stand-in for net.minecraft.sounds.SoundEvents, written for this project.
package net.minecraft.sounds;

public enum SoundEvents {
    UI_BUTTON_CLICK;
}
