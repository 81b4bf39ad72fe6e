/*
 * Tests the art quests that demons take from quest givers and from one master. giver spawns a
 * QuestGiverEntity and sets it up with a name and the pose QuestGiverEntity.poseOf gives for that
 * name. pressAt interacts, presses a button on the ArtQuestScreen and returns the launcher's
 * record. kill spawns and kills n of one type. The tests check three things: the ghost teaches
 * DRUM after five rookie kills, every ArtQuest value is accepted from its giver, and only sickle
 * kills count while offered items are taken.
 */
package com.quavovia.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.BloodArt;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.NpcSpawn;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E3: a quest giver's ArtQuestScreen starts the art quest, kills and items are counted, and offering up teaches the art. */
class ArtQuestTest {

    private static QuestGiverEntity giver(String who) {
        QuestGiverEntity g = NpcSpawn.near(ModEntities.QUEST_GIVER.get());
        g.setup(who, QuestGiverEntity.poseOf(who));
        return g;
    }

    private static List<String> pressAt(Entity giver, String label) {
        StandInLauncher.interact(giver);
        StandInLauncher.tick(1);
        StandInLauncher.pressButton(label);
        StandInLauncher.tick(1);
        return StandInLauncher.told();
    }

    private static void kill(EntityType<? extends LivingEntity> type, int n) {
        for (int i = 0; i < n; i++) NpcSpawn.kill(NpcSpawn.near(type));
    }

    @Test
    void theGhostTeachesDrumForFiveRookies() {
        ServerPlayer p = NpcSpawn.fresh("/krds demon");
        QuestGiverEntity ghost = giver("ghost");
        List<String> told = pressAt(ghost, "Accept");
        assertTrue(told.contains("[screen] ArtQuestScreen"), told.toString());
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        assertEquals("kyogai", d.artQuest());
        kill(ModEntities.SLAYER_ROOKIE.get(), 5);
        pressAt(ghost, "Offer Up");
        assertEquals(BloodArt.DRUM, d.bloodArt());
        ghost.m_146870_();
    }

    @Test
    void everyGiverOffersItsQuest() {
        for (ArtQuest q : ArtQuest.values()) {
            ServerPlayer p = NpcSpawn.fresh("/krds demon");
            // NEZUKO is the only quest handed out by an UROKODAKI master instead of a quest giver;
            // a master gets setHut(true) before Accept, as the hut in the last test does.
            Entity g = q == ArtQuest.NEZUKO ? NpcSpawn.near(ModEntities.UROKODAKI.get()) : giver(q.giver);
            if (g instanceof MasterEntity m) m.setHut(true);
            pressAt(g, "Accept");
            // q.name() is the failure message, so a failing run names the quest whose id artQuest
            // did not report.
            assertEquals(q.id(), ModCapabilities.get(p).resolve().orElseThrow().artQuest(), q.name());
            g.m_146870_();
        }
    }

    @Test
    void itemsAreTakenAndSickleKillsAloneCount() {
        ServerPlayer p = NpcSpawn.fresh("/krds demon");
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        QuestGiverEntity orphan = giver("orphan");
        pressAt(orphan, "Accept");
        // The first thug dies with an empty hand and must leave artProgress(1) at 0; only the kill
        // made with the SICKLE in hand raises it to 1.
        kill(ModEntities.THUG.get(), 1);
        assertEquals(0, d.artProgress(1));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SICKLE.get()));
        kill(ModEntities.THUG.get(), 1);
        assertEquals(1, d.artProgress(1));
        orphan.m_146870_();

        // The second half reuses the same player and takes a quest from an UROKODAKI hut; offering
        // the one Items.f_41911_ stack must teach EXPLODING_BLOOD and take that item away.
        MasterEntity hut = NpcSpawn.near(ModEntities.UROKODAKI.get());
        hut.setHut(true);
        pressAt(hut, "Accept");
        p.m_150109_().m_36054_(new ItemStack(Items.f_41911_));
        pressAt(hut, "Offer Up");
        assertEquals(BloodArt.EXPLODING_BLOOD, d.bloodArt());
        assertEquals(0, p.m_150109_().m_18947_(Items.f_41911_));
        hut.m_146870_();
    }
}
