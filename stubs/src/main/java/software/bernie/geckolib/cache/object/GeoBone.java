// Plain stand-in for software.bernie.geckolib.cache.object.GeoBone, written for this project.
package software.bernie.geckolib.cache.object;

public class GeoBone {
}
