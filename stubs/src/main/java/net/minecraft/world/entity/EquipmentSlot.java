// Plain stand-in for net.minecraft.world.entity.EquipmentSlot, written for this project.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;
}
