// Plain stand-in for software.bernie.geckolib.animatable.GeoEntity, written for this project.
package software.bernie.geckolib.animatable;

public interface GeoEntity {
}
