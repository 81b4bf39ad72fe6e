// Plain stand-in for net.minecraft.client.gui.components.LerpingBossEvent, written for this project.
package net.minecraft.client.gui.components;

public class LerpingBossEvent {
}
