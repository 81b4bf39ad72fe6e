// Plain stand-in for software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer, written for this project.
package software.bernie.geckolib.renderer.layer;

public class BlockAndItemGeoLayer<T> {
}
