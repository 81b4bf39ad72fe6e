// Plain stand-in for com.mojang.blaze3d.vertex.VertexConsumer, written for this project.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
