// Plain stand-in for net.minecraft.world.level.ClipContext, written for this project.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, and what it stops at. */
public class ClipContext {
    public final Vec3 from;
    public final Vec3 to;
    public final Block block;
    public final Fluid fluid;
    public final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public static enum Block {
        COLLIDER, OUTLINE;
    }

    public static enum Fluid {
        NONE, ANY;
    }
}
