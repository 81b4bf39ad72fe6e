// Plain stand-in for net.minecraftforge.event.entity.player.AttackEntityEvent, written for this project.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
