// Plain stand-in for net.minecraft.client.model.PlayerModel, written for this project.
package net.minecraft.client.model;

public class PlayerModel<T> {
}
