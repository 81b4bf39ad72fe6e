// Plain stand-in for net.minecraft.network.syncher.EntityDataSerializers, written for this project.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
