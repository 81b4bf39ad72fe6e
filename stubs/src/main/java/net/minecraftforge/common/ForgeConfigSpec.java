// Plain stand-in for net.minecraftforge.common.ForgeConfigSpec, written for this project.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class IntValue {
    }
}
