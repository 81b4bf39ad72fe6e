// Plain stand-in for net.minecraft.client.Camera, written for this project.
package net.minecraft.client;

public class Camera {
}
