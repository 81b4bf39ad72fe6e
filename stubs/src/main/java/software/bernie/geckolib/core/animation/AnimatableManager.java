// Plain stand-in for software.bernie.geckolib.core.animation.AnimatableManager, written for this project.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** One instance's controllers by name, registered by the animatable when the manager is made. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    /**
     * A null controller name triggers nothing in this stub, while GeckoLib then tries the
     * animation on every controller.
     */
    public void tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> controller = controllers.get(controllerName);
        if (controller != null) controller.tryTriggerAnimation(animName);
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) { this.manager = manager; }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController c : controllers) ((Map) manager.controllers).put(c.getName(), c);
            return this;
        }
    }
}
