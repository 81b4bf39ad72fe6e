// Plain stand-in for net.minecraft.world.entity.EquipmentSlot, written for this project.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    CHEST,FEET,HEAD,LEGS,MAINHAND,OFFHAND;
}
