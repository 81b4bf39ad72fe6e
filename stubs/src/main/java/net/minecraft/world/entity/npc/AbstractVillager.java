// Plain stand-in for net.minecraft.world.entity.npc.AbstractVillager, written for this project.
package net.minecraft.world.entity.npc;

public class AbstractVillager {
}
