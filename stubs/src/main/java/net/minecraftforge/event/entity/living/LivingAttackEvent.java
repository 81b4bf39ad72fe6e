// Plain stand-in for net.minecraftforge.event.entity.living.LivingAttackEvent, written for this project.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
