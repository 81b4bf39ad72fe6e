package com.quavovia.client.screen;

import net.minecraft.client.Minecraft;

/**
 * Opens the mod's screens on the client.
 */
public final class Screens {

    /**
     * Opens a screen by id: 0 smith, 1 master, 2 art quest. {@code data} is
     * handed to the master and art quest screens; unknown ids do nothing.
     */
    public static void open(int screen, int data) {
        Minecraft mc = Minecraft.m_91087_();
        // data is passed through unchecked; MasterScreen falls back to a default for a bad
        // ordinal.
        switch (screen) {
            case 0 -> mc.m_91152_(new SmithScreen());
            case 1 -> mc.m_91152_(new MasterScreen(data));
            case 2 -> mc.m_91152_(new ArtQuestScreen(data));
            default -> { }
        }
    }

    /**
     * The tailor and demon forge screens take no data, so they get their own entry points.
     */
    public static void openTailor() {
        Minecraft.m_91087_().m_91152_(new HaoriScreen());
    }

    public static void openDemonForge() {
        Minecraft.m_91087_().m_91152_(new DemonForgeScreen());
    }

    private Screens() {}
}
