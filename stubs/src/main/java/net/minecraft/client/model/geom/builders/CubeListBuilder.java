// Plain stand-in for net.minecraft.client.model.geom.builders.CubeListBuilder, written for this project.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** The boxes of one model part, each with its texture offset and growth. */
public class CubeListBuilder {
    final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        cubes.add(new ModelPart.Cube(u, v, x - grow.growX, y - grow.growY, z - grow.growZ,
                x + w + grow.growX, y + h + grow.growY, z + d + grow.growZ));
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) {
        return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_);
    }
}
