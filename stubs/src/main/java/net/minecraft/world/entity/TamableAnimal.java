// Plain stand-in for net.minecraft.world.entity.TamableAnimal, written for this project.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Empty here, while Minecraft sets the tame flag and reassesses tame goals.
     */
    public void m_7105_(boolean tame) {}

    public UUID m_21805_() { return ownerUUID; }
    public void m_21816_(UUID owner) { this.ownerUUID = owner; }

    public LivingEntity m_269323_() {
        // Minecraft looks the owner up among players and works client-side too, while this gives
        // null off a ServerLevel.
        if (ownerUUID == null || !(m_9236_() instanceof ServerLevel sl)) {
            return null;
        }
        return sl.m_8791_(ownerUUID) instanceof LivingEntity owner ? owner : null;
    }

    public boolean m_21830_(LivingEntity entity) { return entity.m_20148_().equals(ownerUUID); }


    public boolean m_7757_(LivingEntity target, LivingEntity owner) { return true; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }
}
