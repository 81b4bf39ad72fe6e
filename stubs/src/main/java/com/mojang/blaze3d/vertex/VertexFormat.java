// Plain stand-in for com.mojang.blaze3d.vertex.VertexFormat, written for this project.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    public static enum Mode {
        QUADS;
    }
}
