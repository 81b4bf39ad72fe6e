// Plain stand-in for net.minecraft.client.model.HumanoidModel, written for this project.
package net.minecraft.client.model;

public class HumanoidModel<T> {
    public static class ArmPose {
    }
}
