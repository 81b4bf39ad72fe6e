/*
 * NPC subclass whose only behaviour beyond NpcEntity is handing the talking player to
 * PromotionLogic.interact.
 */
package com.quavovia.npc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Ubuyashiki NPC: talking to him runs the promotion logic. */
public class UbuyashikiEntity extends NpcEntity {
    public UbuyashikiEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override protected void talk(ServerPlayer player) { PromotionLogic.interact(player); }
}
