// Plain stand-in for net.minecraft.client.model.geom.builders.CubeDeformation, written for this project.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}
