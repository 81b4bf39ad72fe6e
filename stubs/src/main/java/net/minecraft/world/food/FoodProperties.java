// Plain stand-in for net.minecraft.world.food.FoodProperties, written for this project.
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
