// Plain stand-in for net.minecraft.world.level.material.MapColor, written for this project.
package net.minecraft.world.level.material;

/** A block's colour on maps; maps are never drawn here. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor f_283825_ = new MapColor(1);
    public static final MapColor f_283889_ = new MapColor(2);
    public static final MapColor f_283927_ = new MapColor(3);
    public static final MapColor f_283947_ = new MapColor(4);

    public final int id;

    public MapColor(int id) { this.id = id; }
}
