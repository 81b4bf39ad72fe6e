package com.quavovia.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.client.screen.DemonForgeScreen;
import com.quavovia.item.FreshPlayer;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D4: the demon forge opens DemonForgeScreen, whose Make buttons craft through DemonForgeLogic (art locks, costs). */
class DemonForgeTest {
    /** Recipe indices in DemonForgeLogic.RECIPES: the claws (open to all) and Kaigaku's sword (black thunder). */
    private static final int CLAWS = 0, KAIGAKU_SWORD = 3;

    private BlockPos forge;

    @BeforeAll
    static void boot() {
        StandInLauncher.boot();
    }

    /** A character set up by the commands, holding the items, with a demon forge beside it right-clicked on its first page. */
    private ServerPlayer atForge(List<String> commands, ItemStack... items) throws ReflectiveOperationException {
        ServerPlayer p = FreshPlayer.fresh(commands.toArray(String[]::new));
        for (ItemStack s : items) p.m_150109_().m_36054_(s);
        forge = p.m_20183_().m_7918_(2, 0, 0);
        p.m_284548_().m_46597_(forge, ModBlocks.DEMON_FORGE.get().m_49966_());
        var page = DemonForgeScreen.class.getDeclaredField("page");
        page.setAccessible(true);
        page.setInt(null, 0);
        StandInLauncher.tick(1);
        StandInLauncher.told();
        StandInLauncher.useOn(forge);
        StandInLauncher.tick(1); // a frame of the screen
        assertInstanceOf(DemonForgeScreen.class, StandInLauncher.screen());
        return p;
    }

    @AfterEach
    void removeForge() {
        StandInLauncher.openScreen(null);
        StandInLauncher.player().m_284548_().m_46597_(forge, Blocks.f_50016_.m_49966_());
        StandInLauncher.runLine("/krds reset"); // no demon left for the game's heroes to hunt in later tests
    }

    /** Clicks the recipe's Make button (first page); false when it is off. */
    private static boolean make(int recipe) {
        int n = 0;
        for (GuiEventListener l : List.copyOf(StandInLauncher.screen().m_6702_())) {
            if (l instanceof AbstractWidget w && w.m_6035_().getString().equals("Make") && n++ == recipe) {
                return StandInLauncher.screen().m_6375_(w.m_252754_() + 1, w.m_252907_() + 1, 0);
            }
        }
        return false;
    }

    /** D4: right-click, Make: a demon turns 4 human blood and 2 iron into demon claws. */
    @Test
    void makeCraftsClawsAndTakesCosts() throws Exception {
        ServerPlayer p = atForge(List.of("/krds demon"), new ItemStack(ModItems.HUMAN_BLOOD.get(), 5),
                new ItemStack(Items.f_42416_, 2));
        assertTrue(make(CLAWS));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.DEMON_CLAWS.get()));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.HUMAN_BLOOD.get()));
        assertEquals(0, p.m_150109_().m_18947_(Items.f_42416_));
    }

    /** D4: a recipe locked to an art is off for other demons and refused by the server; the art's owner makes it. */
    @Test
    void artLockedRecipeNeedsTheArt() throws Exception {
        ServerPlayer p = atForge(List.of("/krds demon ice"), swordCosts());
        assertFalse(make(KAIGAKU_SWORD));
        ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(NpcActionPacket.DEMON_CRAFT, KAIGAKU_SWORD));
        assertTrue(StandInLauncher.told().contains("[actionbar] That item needs the Black Thunder blood art."));
        assertEquals(0, p.m_150109_().m_18947_(ModItems.KAIGAKU_SWORD.get()));
        assertEquals(10, p.m_150109_().m_18947_(ModItems.HUMAN_BLOOD.get()));
        removeForge();
        p = atForge(List.of("/krds demon black_thunder"), swordCosts());
        assertTrue(make(KAIGAKU_SWORD));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.KAIGAKU_SWORD.get()));
    }

    private static ItemStack[] swordCosts() {
        return new ItemStack[]{new ItemStack(ModItems.HUMAN_BLOOD.get(), 10), new ItemStack(ModItems.RICH_BLOOD.get(), 3),
                new ItemStack(Items.f_42416_, 4)};
    }

    /** D4: short of one cost nothing at all is taken; a slayer may not use the forge. */
    @Test
    void forgeRefusesShortCostsAndSlayers() throws Exception {
        ServerPlayer p = atForge(List.of("/krds demon"), new ItemStack(ModItems.HUMAN_BLOOD.get(), 4),
                new ItemStack(Items.f_42416_, 1));
        assertFalse(make(CLAWS));
        ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(NpcActionPacket.DEMON_CRAFT, CLAWS));
        assertTrue(StandInLauncher.told().contains("[actionbar] You lack the materials."));
        assertEquals(4, p.m_150109_().m_18947_(ModItems.HUMAN_BLOOD.get()));
        assertEquals(1, p.m_150109_().m_18947_(Items.f_42416_));
        removeForge();
        p = atForge(List.of("/krds family kamado water"), new ItemStack(ModItems.HUMAN_BLOOD.get(), 4),
                new ItemStack(Items.f_42416_, 2));
        assertFalse(make(CLAWS));
        ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(NpcActionPacket.DEMON_CRAFT, CLAWS));
        assertTrue(StandInLauncher.told().contains("[actionbar] Only demons can use the Demon Forge."));
        assertEquals(0, p.m_150109_().m_18947_(ModItems.DEMON_CLAWS.get()));
    }
}
