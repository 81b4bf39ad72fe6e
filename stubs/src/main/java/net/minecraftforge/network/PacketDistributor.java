// Plain stand-in for net.minecraftforge.network.PacketDistributor, written for this project.
package net.minecraftforge.network;

public class PacketDistributor {
    public static class TargetPoint {
    }
}
