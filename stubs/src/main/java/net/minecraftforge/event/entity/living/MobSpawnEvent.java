// Plain stand-in for net.minecraftforge.event.entity.living.MobSpawnEvent, written for this project.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
    private final Mob mob;

    public MobSpawnEvent(Mob mob) {
        super(mob);
        this.mob = mob;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    /** Fired before a mob's spawn is finalized; a cancelled spawn does not add the mob. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, MobSpawnType spawnType) {
            super(mob);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setSpawnCancelled(boolean cancel) {
            spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
