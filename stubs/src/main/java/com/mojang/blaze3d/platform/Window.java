// Plain stand-in for com.mojang.blaze3d.platform.Window, written for this project.
package com.mojang.blaze3d.platform;

/** The window's size only: nothing is opened. */
public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85445_() { return width / guiScale; }

    public int m_85446_() { return height / guiScale; }

}
