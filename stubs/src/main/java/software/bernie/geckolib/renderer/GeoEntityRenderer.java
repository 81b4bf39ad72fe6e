// Plain stand-in for software.bernie.geckolib.renderer.GeoEntityRenderer, written for this project.
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer<T> {
}
