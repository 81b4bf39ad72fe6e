// Plain stand-in for software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache, written for this project.
package software.bernie.geckolib.core.animatable.instance;

public class AnimatableInstanceCache {
}
