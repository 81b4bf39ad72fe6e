package com.quavovia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;

import java.util.List;

import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** A1: /krds family sets the family and breathing; an unknown family is refused. */
class FamilyCommandTest {

    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** A1: /krds family with a breathing sets both and says so. */
    @Test
    void familySetsFamilyAndBreathing() {
        List<String> told = StandInLauncher.runLine("/krds family kamado water");
        SlayerData d = data();
        assertEquals(Family.KAMADO, d.family());
        assertTrue(told.contains("[chat] Family set to Kamado (Water Breathing)."), told.toString());
    }

    /** A1: an unknown family is refused with a message and leaves the character as it was. */
    @Test
    void unknownFamilyIsRefused() {
        StandInLauncher.runLine("/krds family kamado water");
        List<String> told = StandInLauncher.runLine("/krds family nobody");
        assertTrue(told.contains("[chat] Unknown family."), told.toString());
        assertEquals(Family.KAMADO, data().family());
    }

    /** A1: /krds breathing switches a slayer's style and drops its form progress; after /krds reset it is refused. */
    @Test
    void breathingSwitchesStyleUntilReset() {
        StandInLauncher.runLine("/krds family kamado water");
        SlayerData d = data();
        d.setFormUses(0, 5);
        d.setBreath(1);
        List<String> told = StandInLauncher.runLine("/krds breathing flame");
        assertTrue(told.contains("[chat] Breathing set to Flame Breathing."), told.toString());
        assertEquals(Breathing.FLAME, d.breathing());
        assertEquals(0, d.formUses(0));
        assertEquals(d.maxBreath(), d.breath(), 0.01f);

        told = StandInLauncher.runLine("/krds reset");
        assertTrue(told.contains("[chat] Character reset."), told.toString());
        assertEquals(Faction.NONE, d.faction());
        told = StandInLauncher.runLine("/krds breathing water");
        assertFalse(told.contains("[chat] Breathing set to Water Breathing."), told.toString());
        assertNull(d.breathing());
        StandInLauncher.runLine("/krds family kamado water");
        StandInLauncher.openScreen(null);
    }
}
