// Plain stand-in for software.bernie.geckolib.core.animation.AnimationState, written for this project.
package software.bernie.geckolib.core.animation;

public class AnimationState<T> {
}
