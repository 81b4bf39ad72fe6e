// Plain stand-in for net.minecraft.client.model.geom.ModelLayers, written for this project.
package net.minecraft.client.model.geom;

public enum ModelLayers {
    PLAYER,PLAYER_SLIM;
}
