/*
 * NPC subclass that routes the player's talk to QuestLogic.yoriichi, so Yoriichi's dialogue and
 * quest handling live outside the entity.
 */
package com.quavovia.npc;

import com.quavovia.quest.QuestLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Yoriichi NPC: talking to him runs his quest dialogue. */
public class YoriichiEntity extends NpcEntity {
    public YoriichiEntity(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    @Override protected void talk(ServerPlayer player) { QuestLogic.yoriichi(player); }
}
