// Plain stand-in for net.minecraftforge.network.NetworkDirection, written for this project.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
