// Plain stand-in for net.minecraft.world.damagesource.DamageSource, written for this project.
package net.minecraft.world.damagesource;

public class DamageSource {
}
