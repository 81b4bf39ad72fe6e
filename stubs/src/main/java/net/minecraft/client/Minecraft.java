// Plain stand-in for net.minecraft.client.Minecraft, written for this project.
package net.minecraft.client;

public class Minecraft {
}
