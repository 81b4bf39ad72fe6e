// Plain stand-in for software.bernie.geckolib.renderer.GeoRenderer, written for this project.
package software.bernie.geckolib.renderer;

public class GeoRenderer<T> {
}
