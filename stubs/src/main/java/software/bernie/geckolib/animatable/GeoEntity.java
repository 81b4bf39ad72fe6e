// Plain stand-in for software.bernie.geckolib.animatable.GeoEntity, written for this project.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated entity: its animations are keyed by its entity id. */
public interface GeoEntity extends GeoAnimatable {
    /** Starts a triggerable animation on one of this entity's controllers. */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).m_19879_()).tryTriggerAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) { return ((Entity) entity).f_19797_; }
}
