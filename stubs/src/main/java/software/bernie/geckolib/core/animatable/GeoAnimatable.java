// Plain stand-in for software.bernie.geckolib.core.animatable.GeoAnimatable, written for this project.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

/** Something with animation controllers. Nothing is ever animated here. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    double getTick(Object object);
}
