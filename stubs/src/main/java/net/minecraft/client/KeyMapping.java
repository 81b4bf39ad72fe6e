// Plain stand-in for net.minecraft.client.KeyMapping, written for this project.
package net.minecraft.client;

public class KeyMapping {
}
