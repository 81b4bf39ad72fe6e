// Plain stand-in for net.minecraft.client.model.geom.builders.CubeDeformation, written for this project.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);
    final float growX, growY, growZ;

    public CubeDeformation(float grow) { this(grow, grow, grow); }

    public CubeDeformation(float growX, float growY, float growZ) {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }

    public CubeDeformation m_171469_(float grow) { return new CubeDeformation(growX + grow, growY + grow, growZ + grow); }

    public CubeDeformation extend(float grow) { return m_171469_(grow); }
}
