// Plain stand-in for net.minecraft.world.entity.LightningBolt, written for this project.
package net.minecraft.world.entity;

public class LightningBolt {
}
