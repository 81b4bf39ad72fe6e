// Plain stand-in for net.minecraft.util.Mth, written for this project.
package net.minecraft.util;

public class Mth {
    /**
     * Exact sine here; Minecraft's reads a lookup table, so results differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float clamp(float v, float min, float max) { return m_14036_(v, min, max); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
}
