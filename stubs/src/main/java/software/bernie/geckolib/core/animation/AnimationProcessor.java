// Plain stand-in for software.bernie.geckolib.core.animation.AnimationProcessor, written for this project.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** The bones of the loaded model by name; models are never loaded, so there are none. */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new HashMap<>();

    public CoreGeoBone getBone(String boneName) { return bones.get(boneName); }
}
