// Plain stand-in for software.bernie.geckolib.renderer.GeoRenderer, written for this project.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();
}
