// Plain stand-in for software.bernie.geckolib.core.object.PlayState, written for this project.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE, STOP;
}
