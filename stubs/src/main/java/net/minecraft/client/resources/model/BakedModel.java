// Plain stand-in for net.minecraft.client.resources.model.BakedModel, written for this project.
package net.minecraft.client.resources.model;

public class BakedModel {
}
