// Plain stand-in for net.minecraft.client.model.geom.builders.PartDefinition, written for this project.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final List<ModelPart.Cube> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<ModelPart.Cube> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.cubes), pose);
        // A replaced part's children are dropped here; the game copies them onto the new part.
        children.put(name, child);
        return child;
    }

    public PartDefinition m_171597_(String name) {
        PartDefinition child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    public PartDefinition getChild(String name) { return m_171597_(name); }

    /** Builds the part tree. */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes, baked);
        part.m_171322_(pose);
        return part;
    }
}
