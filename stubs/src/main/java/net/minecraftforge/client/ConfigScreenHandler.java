// Plain stand-in for net.minecraftforge.client.ConfigScreenHandler, written for this project.
package net.minecraftforge.client;

public class ConfigScreenHandler {
    public static class ConfigScreenFactory {
    }
}
