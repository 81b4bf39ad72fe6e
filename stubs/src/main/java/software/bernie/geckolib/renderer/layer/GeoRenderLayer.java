// Plain stand-in for software.bernie.geckolib.renderer.layer.GeoRenderLayer, written for this project.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Lacks GeckoLib's render and renderForBone hooks.
 */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> renderer) { this.renderer = renderer; }

}
