// Plain stand-in for net.minecraft.world.item.ArmorItem, written for this project.
package net.minecraft.world.item;

public class ArmorItem {
    public static enum Type {
        BOOTS,CHESTPLATE,HELMET,LEGGINGS;
    }
}
