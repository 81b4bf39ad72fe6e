/*
 * Defines five in-game key bindings for form switching, using a form, marking, regen and a stats
 * view, with defaults R, Z, V, M and K, all in one shared category. Each binding is active only in
 * the in-game key context.
 */
package com.quavovia.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Gameplay keybind definitions.
 */
public final class ModKeys {
    /**
     * Translation key for the category that groups these bindings in the controls screen.
     */
    public static final String CATEGORY = "key.categories.quavovia";

    public static final KeyMapping SWITCH_FORM = new KeyMapping("key.quavovia.switch_form",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping USE_FORM = new KeyMapping("key.quavovia.use_form",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping MARK = new KeyMapping("key.quavovia.mark",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping REGEN = new KeyMapping("key.quavovia.regen",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY);
    public static final KeyMapping STATS = new KeyMapping("key.quavovia.stats",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

    private ModKeys() {}
}
