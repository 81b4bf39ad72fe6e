// Plain stand-in for software.bernie.geckolib.core.animation.RawAnimation, written for this project.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** A queue of named animations, each played once or looped. */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() { }

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public record Stage(String animationName, boolean loop) {
    }
}
