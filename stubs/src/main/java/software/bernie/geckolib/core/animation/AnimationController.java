// Plain stand-in for software.bernie.geckolib.core.animation.AnimationController, written for this project.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * A named controller: its handler picks the animation each time it is asked; triggered
 * animations take over until stopped. Nothing moves: it only keeps which animation is current.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() { return name; }

    public int transitionLength() { return transitionLength; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        currentAnimation = anim;
        return true;
    }

    public void setAnimation(RawAnimation animation) { this.currentAnimation = animation; }

    public void stop() {
        triggeredAnimation = null;
        currentAnimation = null;
    }

    /** Asks the handler for this frame's animation (a triggered one wins); STOP clears a handler-picked one. */
    public PlayState process(AnimationState<T> state) {
        if (triggeredAnimation != null) return PlayState.CONTINUE;
        PlayState result = stateHandler.handle(state.withController(this));
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }

    public T getAnimatable() { return animatable; }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
