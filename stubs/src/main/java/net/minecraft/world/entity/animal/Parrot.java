// Plain stand-in for net.minecraft.world.entity.animal.Parrot, written for this project.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Parrot extends TamableAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public boolean m_29443_() { return !m_20096_(); }

    public boolean m_142391_() { return m_29443_(); }

    public static AttributeSupplier.Builder m_29438_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 6.0).m_22268_(Attributes.f_22280_, 0.4)
                .m_22268_(Attributes.f_22279_, 0.2);
    }
}
