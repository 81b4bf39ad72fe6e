// Plain stand-in for com.mojang.blaze3d.vertex.VertexFormat, written for this project.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public static enum Mode {
        QUADS;
    }
}
