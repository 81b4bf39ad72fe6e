// Plain stand-in for net.minecraft.world.effect.MobEffect, written for this project.
package net.minecraft.world.effect;

public class MobEffect {
}
