/*
 * Tests the swordsmith through its SmithScreen. pressAtSmith spawns a smith beside the player,
 * interacts with it, waits a tick for the screen, presses one button and calls m_146870_ on that
 * smith before returning the launcher's record, so every press uses its own smith. The tests cover
 * three things. Forging a first nichirin blade from three ingots and a crystal after the selection
 * is passed. An upgrade that leaves the grade at 0 until the rank is raised. The Yoko Mountain
 * button, followed by a return through the stats screen.
 */
package com.quavovia.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.client.ModKeys;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E1: the smith forges and upgrades blades from the SmithScreen, and sends the player to Yoko Mountain and back. */
class SmithTest {

    private static List<String> pressAtSmith(String label) {
        SmithEntity smith = NpcSpawn.near(ModEntities.SMITH.get());
        StandInLauncher.interact(smith);
        StandInLauncher.tick(1);
        StandInLauncher.pressButton(label);
        smith.m_146870_();
        return StandInLauncher.told();
    }

    @Test
    void forgesAFirstBladeFromMaterials() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water", "/krds selection pass");
        p.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), 3));
        p.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_CRYSTAL.get(), 1));
        // Three ingots and a crystal go in; the asserts expect exactly one sword out and every
        // ingot used up.
        List<String> told = pressAtSmith("Forge");
        assertTrue(told.contains("[screen] SmithScreen"), told.toString());
        assertTrue(told.contains("[chat] Swordsmith: A new nichirin blade has been forged for you."), told.toString());
        assertEquals(1, p.m_150109_().m_18947_(ModItems.NICHIRIN_SWORD.get()));
        assertEquals(0, p.m_150109_().m_18947_(ModItems.SCARLET_IRON_INGOT.get()));
    }

    @Test
    void upgradeWaitsForTheRankAndTakesTheMaterials() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        p.m_150109_().m_36054_(new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        p.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), 2));
        p.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_CRYSTAL.get(), 1));
        pressAtSmith("Upgrade");
        assertEquals(0, NichirinSwordItem.getGrade(p.m_21205_()));
        // The first Upgrade must leave grade 0; only after this rank line does the same press
        // raise the grade to 1 and leave no ingots.
        StandInLauncher.runLine("/krds rank kanoe");
        List<String> told = pressAtSmith("Upgrade");
        assertTrue(told.toString().contains("Your blade has been upgraded to"), told.toString());
        assertEquals(1, NichirinSwordItem.getGrade(p.m_21205_()));
        assertEquals(0, p.m_150109_().m_18947_(ModItems.SCARLET_IRON_INGOT.get()));
    }

    @Test
    void yokoButtonTravelsAndStatScreenReturns() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        BlockPos from = p.m_20183_();
        pressAtSmith("Travel to Yoko Mountain");
        assertEquals(ModDimensions.YOKO_MOUNTAIN, p.m_9236_().m_46472_());
        StandInLauncher.tick(1);
        // The leave button comes from the screen opened by the ModKeys.STATS key rather than from
        // the smith, and a tick around each step lets the key and the screen be handled.
        StandInLauncher.pressKey(ModKeys.STATS);
        StandInLauncher.tick(1);
        StandInLauncher.pressButton("Leave Yoko Mountain");
        StandInLauncher.tick(1);
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertEquals(from, p.m_20183_());
    }
}
