// Plain stand-in for com.mojang.blaze3d.systems.RenderSystem, written for this project.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
