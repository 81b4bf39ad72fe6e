package com.quavovia.npc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A nurse: talking runs the healing service in {@link NurseLogic}. */
public class NurseEntity extends NpcEntity {

    public NurseEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void talk(ServerPlayer player) {
        // The returned gift flag is not used here; the nurse's chat line already tells the player.
        NurseLogic.interact(player);
    }
}
