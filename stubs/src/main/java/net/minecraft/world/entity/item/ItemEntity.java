// Plain stand-in for net.minecraft.world.entity.item.ItemEntity, written for this project.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts without motion, while Minecraft's constructor gives the item a small random upward
     * throw.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveByMotion();
        if (++age >= 6000 && !m_9236_().f_46443_) {
            m_146870_();
        }
    }
}
