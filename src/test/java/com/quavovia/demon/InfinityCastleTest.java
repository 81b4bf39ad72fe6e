package com.quavovia.demon;

import static com.quavovia.demon.BloodArtsTest.demon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.client.ModKeys;
import com.quavovia.item.BiwaItem;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** C4: the Infinity Castle, by the biwa or the StatScreen button. */
class InfinityCastleTest {

    /** Leaves the player in the overworld for the tests that follow. */
    @AfterAll
    static void home() {
        BloodArtsTest.home();
    }

    static void assertOnStage(ServerPlayer p) {
        assertEquals(ModDimensions.INFINITY_CASTLE, p.m_9236_().m_46472_());
        assertEquals(InfinityCastle.STAGE, p.m_20183_());
    }

    /** C4: a Kizuki demon's biwa takes it to the castle stage, and from there back where it stood. */
    @Test
    void biwaEntersAndReturns() {
        ServerPlayer p = demon(null, 80);
        BlockPos from = p.m_20183_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BIWA.get()));
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        assertOnStage(p);
        assertTrue(StandInLauncher.told().contains("[actionbar] You enter the Infinity Castle."));
        StandInLauncher.tick(BiwaItem.COOLDOWN);
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertEquals(from, p.m_20183_());
        assertTrue(StandInLauncher.told().contains("[actionbar] You leave the Infinity Castle."));
    }

    /** C4: below Kizuki the biwa stays silent and the StatScreen's castle button is disabled. */
    @Test
    void refusedBelowKizuki() {
        ServerPlayer p = demon(null, 79);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BIWA.get()));
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        assertTrue(StandInLauncher.told().contains("[actionbar] The biwa stays silent."));
        StandInLauncher.pressKey(ModKeys.STATS);
        assertFalse(StandInLauncher.pressButton("Infinity Castle"));
        StandInLauncher.openScreen(null);
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
    }

    /** C4: key K, then the StatScreen's castle button, takes a Kizuki demon in and, pressed inside, out again. */
    @Test
    void statScreenButton() {
        ServerPlayer p = demon(null, 80);
        StandInLauncher.pressKey(ModKeys.STATS);
        assertTrue(StandInLauncher.pressButton("Infinity Castle"));
        assertOnStage(p);
        StandInLauncher.pressKey(ModKeys.STATS);
        assertTrue(StandInLauncher.pressButton("Leave the Castle"));
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
    }

    /** C4: falling below the castle floor puts the demon back on the stage. */
    @Test
    void voidRescue() {
        ServerPlayer p = demon(null, 80);
        StandInLauncher.runLine("/krds castle");
        p.m_6021_(p.m_20185_() + 20, InfinityCastle.RESCUE_Y - 4, p.m_20189_());
        StandInLauncher.tick(20);
        assertOnStage(p);
    }
}
