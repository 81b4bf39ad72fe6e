// Plain stand-in for software.bernie.geckolib.core.animation.AnimationController, written for this project.
package software.bernie.geckolib.core.animation;

public class AnimationController {
}
