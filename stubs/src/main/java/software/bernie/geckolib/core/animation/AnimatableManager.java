// Plain stand-in for software.bernie.geckolib.core.animation.AnimatableManager, written for this project.
package software.bernie.geckolib.core.animation;

public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
