// Plain stand-in for net.minecraft.client.model.geom.ModelPart, written for this project.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A model part: its offset and rotation, its boxes and children. Rendering draws nothing. */
public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public ModelPart getChild(String name) { return m_171324_(name); }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
    }

    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
    }

    /** Moves the pose to this part: offset in sixteenths of a block, then Z, Y, X rotation. */
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new org.joml.Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    public void m_104306_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_) return;
        pose.m_85836_();
        m_104299_(pose);
        for (ModelPart child : children.values()) child.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** One box of a part: its texture offset and corners. */
    public record Cube(int u, int v, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }
}
