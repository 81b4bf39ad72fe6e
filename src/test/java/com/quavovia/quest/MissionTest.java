/*
 * Tests crow missions. evening sets the level time to 13000 and runs 20 ticks so the crow can hand
 * out a mission. goTo places the player on the MOTION_BLOCKING height at a block column's centre
 * and runs 20 ticks. killTheDemons finds the demons within 24 blocks, requires exactly
 * missionNeeded of them and kills each with a nichirin sword. The tests cover a horde mission paid
 * on its last kill, a missed deadline that fails the mission, and a structure mission sent to a
 * placed spider mountain.
 */
package com.quavovia.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.entity.DemonEntity;
import com.quavovia.npc.NpcSpawn;
import com.quavovia.registry.ModItems;
import com.quavovia.world.ProcSites;
import com.quavovia.world.proc.ProcPiece;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E4: the crow hands out a mission at nightfall; its demons appear on arrival, their deaths pay, a missed deadline fails it. */
class MissionTest {

    private static SlayerData evening(ServerPlayer p) {
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        p.m_284548_().m_8615_(13000L);
        StandInLauncher.tick(20);
        return d;
    }

    private static void goTo(ServerPlayer p, int x, int z) {
        ServerLevel level = p.m_284548_();
        // Adding 0.5 to x and z centres the player in the column, and the heightmap gives the
        // surface y there.
        p.m_6021_(x + 0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        StandInLauncher.tick(20);
    }

    private static void killTheDemons(ServerPlayer p, SlayerData d) {
        List<DemonEntity> demons = p.m_284548_().m_45976_(DemonEntity.class, p.m_20191_().m_82400_(24));
        // The count must equal missionNeeded exactly, so too many or too few spawned demons fail
        // here before any kill.
        assertEquals(d.missionNeeded(), demons.size());
        NpcSpawn.holdNichirin();
        demons.forEach(NpcSpawn::kill);
    }

    @Test
    void hordeMissionAtNightfallPaysOnTheLastKill() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water", "/krds selection pass");
        SlayerData d = evening(p);
        List<String> told = StandInLauncher.told();
        assertTrue(d.missionActive());
        assertTrue(told.contains("[chat] Crow: Caw! Demons at " + d.missionX() + ", " + d.missionZ() + "! Slay 3 of them!"),
                told.toString());
        goTo(p, d.missionX(), d.missionZ());
        // m_6211_ runs on the inventory just before the kills, and the asserts then expect exactly
        // 2 ingots and 1 potion as the reward.
        p.m_150109_().m_6211_();
        killTheDemons(p, d);
        assertFalse(d.missionActive());
        assertEquals(2, p.m_150109_().m_18947_(ModItems.SCARLET_IRON_INGOT.get()));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.RECOVERY_POTION.get()));
        assertTrue(StandInLauncher.told().contains("[chat] Crow: Caw! Mission complete! +2 kill points."));
    }

    @Test
    void aMissedDeadlineFailsTheMission() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water", "/krds selection pass");
        SlayerData d = evening(p);
        assertTrue(d.missionActive());
        // One tick past missionDeadline is the smallest step that misses it; the 20 ticks that
        // follow let the mission check run.
        p.m_284548_().setGameTime(d.missionDeadline() + 1);
        StandInLauncher.tick(20);
        assertFalse(d.missionActive());
        assertTrue(StandInLauncher.told().contains("[chat] Caw! You took too long. The mission has failed."));
    }

    @Test
    void structureMissionSendsTheSlayerToTheSpiderMountain() {
        ProcPiece mountain = ProcSites.place("spider_mountain", 20, -60);
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water", "/krds selection pass");
        BlockPos centre = mountain.frame.pos(0, 0, 0);
        // The player stands 200 blocks east of the mountain's centre when the structure mission
        // starts, then is moved to the mission coordinates at time 18000.
        goTo(p, centre.m_123341_() + 200, centre.m_123343_());
        StandInLauncher.runLine("/krds structmission spider");
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        assertEquals(MissionLogic.KIND_SPIDER, d.missionKind());
        p.m_284548_().m_8615_(18000L);
        goTo(p, d.missionX(), d.missionZ());
        StandInLauncher.told();
        killTheDemons(p, d);
        assertFalse(d.missionActive());
        // The spider mission pays a STAT_RESET_SERUM instead of the ingots and potion the horde
        // mission gives.
        assertEquals(1, p.m_150109_().m_18947_(ModItems.STAT_RESET_SERUM.get()));
    }
}
