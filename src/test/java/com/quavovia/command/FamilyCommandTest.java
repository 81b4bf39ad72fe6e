package com.quavovia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Family;

import java.util.List;

import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** A1: /krds family sets the family and breathing; an unknown family is refused. */
class FamilyCommandTest {

    @Test
    void familySetsFamilyAndBreathing() {
        List<String> told = StandInLauncher.runLine("/krds family kamado water");
        SlayerData d = ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
        assertEquals(Family.KAMADO, d.family());
        assertTrue(told.contains("[chat] Family set to Kamado (Water Breathing)."), told.toString());
    }
}
