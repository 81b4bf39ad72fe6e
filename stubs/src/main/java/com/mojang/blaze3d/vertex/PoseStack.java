// Plain stand-in for com.mojang.blaze3d.vertex.PoseStack, written for this project.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transform matrices: push copies the top, pop drops it. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    public void m_85836_() { stack.addLast(new Pose(new Matrix4f(stack.getLast().pose))); }

    public void pushPose() { m_85836_(); }

    public void m_85849_() {
        // This stub refuses to pop the base pose, while the game's stack removes it and fails only
        // on a later read.
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack popped past its base");
        stack.removeLast();
    }

    public void popPose() { m_85849_(); }

    public Pose m_85850_() { return stack.getLast(); }

    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); }

    public void translate(float x, float y, float z) { m_252880_(x, y, z); }

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    public void translate(double x, double y, double z) { m_85837_(x, y, z); }

    public void m_85841_(float x, float y, float z) { stack.getLast().pose.scale(x, y, z); }

    public void scale(float x, float y, float z) { m_85841_(x, y, z); }

    public void m_252781_(Quaternionf q) { stack.getLast().pose.rotate(q); }

    /**
     * Holds no normal matrix, unlike the game's Pose.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f m_252922_() { return pose; }
    }
}
