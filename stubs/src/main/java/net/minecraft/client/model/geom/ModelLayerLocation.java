// Plain stand-in for net.minecraft.client.model.geom.ModelLayerLocation, written for this project.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
