// Plain stand-in for net.minecraft.client.model.geom.EntityModelSet, written for this project.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
