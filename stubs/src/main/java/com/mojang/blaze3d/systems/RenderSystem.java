// Plain stand-in for com.mojang.blaze3d.systems.RenderSystem, written for this project.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

/** There is no renderer: the state calls change nothing. */
public class RenderSystem {
    public static void enableBlend() { }

    public static void disableBlend() { }

    public static void defaultBlendFunc() { }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) { }

    public static void enableCull() { }

    public static void disableCull() { }

    public static void enableDepthTest() { }

    public static void depthFunc(int func) { }

    public static void depthMask(boolean mask) { }

    public static void setShader(Supplier<?> shader) { }
}
