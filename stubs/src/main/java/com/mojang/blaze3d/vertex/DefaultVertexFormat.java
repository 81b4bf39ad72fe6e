// Plain stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat, written for this project.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** Position and colour. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
