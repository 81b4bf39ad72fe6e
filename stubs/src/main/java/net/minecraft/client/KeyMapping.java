// Plain stand-in for net.minecraft.client.KeyMapping, written for this project.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * A key binding. Pressing it (a key going down) counts one click, which consumeClick takes back;
 * isDown follows the pressed state.
 */
public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        MAP.put(key, this);
    }

    /** A key going down or up, as the keyboard handler reports it. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) mapping.m_7249_(down);
    }

    /** The bound key (the launcher presses it through the keyboard path). */
    public InputConstants.Key getKey() { return key; }

    /** Sets the pressed state; going down counts a click. */
    public void m_7249_(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean m_90857_() { return isDown; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return key.m_84868_() == InputConstants.Type.KEYSYM ? key.m_84873_() == keyCode
                : key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
    }

    public boolean matches(int keyCode, int scanCode) { return m_90832_(keyCode, scanCode); }
}
