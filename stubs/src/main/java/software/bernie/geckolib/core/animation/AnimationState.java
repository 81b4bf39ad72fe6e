// Plain stand-in for software.bernie.geckolib.core.animation.AnimationState, written for this project.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** What a controller's handler sees: the animatable, whether it moves, and its controller. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    /**
     * limbSwing and limbSwingAmount are stored but have no getters here, unlike GeckoLib's
     * AnimationState.
     */
    private final float limbSwing, limbSwingAmount, partialTick;
    private final boolean isMoving;
    private AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public T getAnimatable() { return animatable; }

    public float getPartialTick() { return partialTick; }

    public boolean isMoving() { return isMoving; }

    public AnimationState<T> withController(AnimationController<T> controller) {
        this.controller = controller;
        return this;
    }

    public void setAnimation(RawAnimation animation) { controller.setAnimation(animation); }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
