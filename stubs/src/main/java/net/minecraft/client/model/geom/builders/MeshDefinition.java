// Plain stand-in for net.minecraft.client.model.geom.builders.MeshDefinition, written for this project.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
