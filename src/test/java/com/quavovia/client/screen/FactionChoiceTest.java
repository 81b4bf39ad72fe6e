/*
 * Drives the faction picker as a player would: noFaction resets the character so the picker opens,
 * buttons are pressed by their labels, and each outcome is read back from the player's SlayerData
 * and from the chat lines StandInLauncher records. The tests share one player, so each starts from
 * noFaction rather than from whatever an earlier test left behind.
 */
package com.quavovia.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Faction;
import com.quavovia.form.BreathingFormsTest;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** B1: with no faction the client opens FactionSelectScreen; its confirm screens send ChooseFactionPacket. */
class FactionChoiceTest {

    /**
     * Fails the test through orElseThrow if the player carries no SlayerData.
     */
    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    private static void noFaction() {
        BreathingFormsTest.clearAround();
        // Closing any screen first means the picker seen after the reset must have been opened by
        // the reset itself.
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds reset");
        assertInstanceOf(FactionSelectScreen.class, StandInLauncher.screen());
    }

    @Test
    void slayerConfirmJoinsWithoutFamily() {
        noFaction();
        assertTrue(StandInLauncher.pressButton("Demon Slayer"));
        assertInstanceOf(SlayerConfirmScreen.class, StandInLauncher.screen());
        assertTrue(StandInLauncher.pressButton("Join the Corps"));
        assertNull(StandInLauncher.screen());
        assertEquals(Faction.SLAYER, data().faction());
        assertNull(data().family());
        assertTrue(StandInLauncher.told().contains(
                "[chat] You have joined the Demon Slayer Corps. Find a master to learn a breathing style."));
        // Two ticks give the client a chance to reopen the picker; with a faction set it must not.
        StandInLauncher.tick(2);
        assertNull(StandInLauncher.screen(), "the picker stays closed once a faction is set");
    }

    @Test
    void demonConfirmMakesADemon() {
        noFaction();
        StandInLauncher.pressButton("Demon");
        assertTrue(StandInLauncher.pressButton("Become a Demon"));
        assertTrue(data().isDemon());
        assertTrue(StandInLauncher.told().contains("[chat] You have become a demon."));
    }

    /** Back returns to the picker with nothing sent; Esc on the picker goes to the pause menu. */
    @Test
    void backAndEscapeSendNothing() {
        noFaction();
        StandInLauncher.pressButton("Demon");
        assertTrue(StandInLauncher.pressButton("Back"));
        assertInstanceOf(FactionSelectScreen.class, StandInLauncher.screen());
        // 256 is GLFW's Escape key code, sent straight to the picker screen.
        StandInLauncher.screen().m_7933_(256, 0, 0);
        assertInstanceOf(PauseScreen.class, StandInLauncher.screen());
        assertEquals(Faction.NONE, data().faction());
        // Closing the pause menu while no faction is set lets the next tick bring the picker back.
        StandInLauncher.openScreen(null);
        StandInLauncher.tick(1);
        assertInstanceOf(FactionSelectScreen.class, StandInLauncher.screen(), "the picker reopens while no faction is set");
        // Closes the reopened picker so the test ends with no screen open.
        StandInLauncher.openScreen(null);
    }
}
