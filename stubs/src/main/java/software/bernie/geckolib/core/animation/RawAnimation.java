// Plain stand-in for software.bernie.geckolib.core.animation.RawAnimation, written for this project.
package software.bernie.geckolib.core.animation;

public class RawAnimation {
}
