// Plain stand-in for net.minecraft.world.level.GameRules, written for this project.
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue {
    }
    public static enum Category {
        PLAYER;
    }
    public static class IntegerValue {
    }
    public static class Key<T> {
    }
}
