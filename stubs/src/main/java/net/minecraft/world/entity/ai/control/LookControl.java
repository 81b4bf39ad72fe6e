// Plain stand-in for net.minecraft.world.entity.ai.control.LookControl, written for this project.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob straight toward what it looks at. */
public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_148051_(Entity target) { m_24960_(target, 10.0f, 40.0f); }

    /**
     * Turns at once and ignores both limits, where Minecraft turns the head gradually toward the
     * point over ticks.
     */
    public void m_24960_(Entity target, float yMax, float xMax) {
        m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_());
    }

    public void m_24950_(double x, double y, double z) {
        double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, flat)));
    }
}
