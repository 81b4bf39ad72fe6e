// Plain stand-in for software.bernie.geckolib.model.GeoModel, written for this project.
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
