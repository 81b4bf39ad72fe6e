// Plain stand-in for net.minecraft.client.renderer.texture.OverlayTexture, written for this project.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u 0, v 10): no hurt or white flash. */
    public static final int f_118083_ = 10 << 16;
    public static final int NO_OVERLAY = f_118083_;
}
