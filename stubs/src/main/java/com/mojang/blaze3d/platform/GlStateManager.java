// Plain stand-in for com.mojang.blaze3d.platform.GlStateManager, written for this project.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static enum SourceFactor { SRC_ALPHA }

    public static enum DestFactor { ONE }
}
