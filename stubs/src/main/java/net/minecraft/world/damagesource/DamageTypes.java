// Plain stand-in for net.minecraft.world.damagesource.DamageTypes, written for this project.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
