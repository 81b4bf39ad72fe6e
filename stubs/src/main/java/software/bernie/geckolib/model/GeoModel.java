// Plain stand-in for software.bernie.geckolib.model.GeoModel, written for this project.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/** Where an animatable's geometry, texture and animations come from. */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /**
     * This processor never gets bones, so its getBone gives null for every name, unlike GeckoLib.
     */
    public AnimationProcessor<T> getAnimationProcessor() { return processor; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) { }
}
