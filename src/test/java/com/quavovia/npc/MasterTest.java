/*
 * Drives a breathing master's screen through StandInLauncher. pressAtMaster interacts with the
 * master, waits a tick so the screen can open, presses one labelled button, waits again and
 * returns everything the launcher recorded since it was last read. The first test starts training
 * for a new recruit, then checks that four demon kills leave Learn without effect and that a fifth
 * lets the same press teach WATER. The second test shows that a player set up with the rengoku
 * family line keeps FLAME and is given no training style.
 */
package com.quavovia.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E2: a breathing master's screen starts the training, five demon kills ready it, and the screen teaches the style. */
class MasterTest {

    private static List<String> pressAtMaster(MasterEntity master, String label) {
        StandInLauncher.interact(master);
        StandInLauncher.tick(1);
        StandInLauncher.pressButton(label);
        StandInLauncher.tick(1);
        return StandInLauncher.told();
    }

    @Test
    void trainingWithUrokodakiTeachesWater() {
        ServerPlayer p = NpcSpawn.freshRecruit();
        MasterEntity master = NpcSpawn.near(ModEntities.UROKODAKI.get());
        List<String> told = pressAtMaster(master, "Start Training");
        assertTrue(told.contains("[screen] MasterScreen"), told.toString());
        assertTrue(told.toString().contains("Water Breathing"), told.toString());
        NpcSpawn.killDemons(4);
        pressAtMaster(master, "Learn");
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        assertEquals(null, d.breathing());
        NpcSpawn.killDemons(1);
        pressAtMaster(master, "Learn");
        assertEquals(Breathing.WATER, d.breathing());
        master.m_146870_();
    }

    @Test
    void aSlayerWithAStyleIsNotTaught() {
        ServerPlayer p = NpcSpawn.fresh("/krds family rengoku");
        MasterEntity master = NpcSpawn.near(ModEntities.UROKODAKI.get());
        pressAtMaster(master, "Start Training");
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        assertEquals(Breathing.FLAME, d.breathing());
        // An empty trainBreathing shows that Start Training recorded no style for a slayer who
        // already has one.
        assertEquals("", d.trainBreathing());
        master.m_146870_();
    }
}
