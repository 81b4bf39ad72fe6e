// Plain stand-in for net.minecraft.network.syncher.SynchedEntityData, written for this project.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
