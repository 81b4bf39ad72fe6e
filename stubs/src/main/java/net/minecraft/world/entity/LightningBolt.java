// Plain stand-in for net.minecraft.world.entity.LightningBolt, written for this project.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A bolt that shows for a few ticks and leaves; the mod only uses visual bolts. */
public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--life < 0) {
            m_146870_();
        }
    }
}
