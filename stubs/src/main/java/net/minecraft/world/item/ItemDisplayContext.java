// Plain stand-in for net.minecraft.world.item.ItemDisplayContext, written for this project.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIRST_PERSON_LEFT_HAND,FIRST_PERSON_RIGHT_HAND,NONE,THIRD_PERSON_LEFT_HAND,THIRD_PERSON_RIGHT_HAND;
}
