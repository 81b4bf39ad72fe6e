// Plain stand-in for net.minecraft.client.model.geom.ModelPart, written for this project.
package net.minecraft.client.model.geom;

public class ModelPart {
}
