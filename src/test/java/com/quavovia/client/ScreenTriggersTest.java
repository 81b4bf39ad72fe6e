package com.quavovia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.screen.ArtQuestScreen;
import com.quavovia.client.screen.DemonForgeScreen;
import com.quavovia.client.screen.FactionSelectScreen;
import com.quavovia.client.screen.FamilyConfirmScreen;
import com.quavovia.client.screen.FamilySelectScreen;
import com.quavovia.client.screen.MasterScreen;
import com.quavovia.client.screen.SmithScreen;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.OpenScreenPacket;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** H1: the screens open from their triggers and their buttons send the choice or close. */
class ScreenTriggersTest {

    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** The server's OpenScreenPacket to the player, as an NPC sends it; returns the screen that opened. */
    private static Screen sendOpen(int screen, int arg) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(StandInLauncher::player), new OpenScreenPacket(screen, arg));
        return StandInLauncher.screen();
    }

    /** The lines a frame of the open screen draws. */
    private static List<String> frame() {
        DrawnText g = new DrawnText();
        StandInLauncher.screen().m_88315_(g, 0, 0, 0f);
        return g.lines;
    }

    /** H1: OpenScreenPacket's ids open the smith, master and art quest screens, each closed by Done; other ids open nothing. */
    @Test
    void openScreenPacketOpensEachScreen() {
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds family kamado water");
        assertInstanceOf(SmithScreen.class, sendOpen(OpenScreenPacket.SMITH, 0));
        assertTrue(StandInLauncher.pressButton("Done"));
        assertInstanceOf(MasterScreen.class, sendOpen(OpenScreenPacket.MASTER, Breathing.FLAME.ordinal()));
        assertTrue(frame().contains("Flame Breathing"));
        assertTrue(StandInLauncher.pressButton("Done"));
        assertInstanceOf(ArtQuestScreen.class, sendOpen(OpenScreenPacket.ART_QUEST, 0));
        assertTrue(StandInLauncher.pressButton("Done"));
        assertNull(StandInLauncher.screen());
        assertNull(sendOpen(3, 0));
        assertNull(sendOpen(-1, 0));
    }

    /** H1: an ordinal out of range shows Water Breathing on the master's screen and Web Girl's Thread quest on the quest sheet. */
    @Test
    void badOrdinalsFallBack() {
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds family kamado water");
        sendOpen(OpenScreenPacket.MASTER, 99);
        assertTrue(frame().contains("Water Breathing"));
        sendOpen(OpenScreenPacket.MASTER, -1);
        assertTrue(frame().contains("Water Breathing"));
        sendOpen(OpenScreenPacket.ART_QUEST, 99);
        assertTrue(frame().contains("Blood art: Thread"));
        StandInLauncher.openScreen(null);
    }

    /** H1: the demon forge's page buttons wrap through the recipes, a page's Make sends its own recipe, Done closes. */
    @Test
    void demonForgePagesMakeTheirRecipes() {
        StandInLauncher.runLine("/krds home");
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds demon");
        StandInLauncher.openScreen(null);
        ServerPlayer p = StandInLauncher.player();
        p.m_150109_().m_6211_();
        p.m_150109_().m_36054_(new ItemStack(ModItems.HUMAN_BLOOD.get(), 5));
        p.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 7));
        BlockPos forge = p.m_20183_().m_7918_(2, 0, 0);
        p.m_284548_().m_46597_(forge, ModBlocks.DEMON_FORGE.get().m_49966_());
        StandInLauncher.useOn(forge);
        assertInstanceOf(DemonForgeScreen.class, StandInLauncher.screen());
        int recipes = DemonForgeLogic.RECIPES.size();
        int pages = (recipes + 7) / 8;
        for (int i = 0; i < pages && !frame().contains("1 / " + pages); i++) StandInLauncher.pressButton(">");
        StandInLauncher.pressButton("<");
        assertTrue(frame().contains(pages + " / " + pages), "from the first page < wraps to the last");
        assertEquals(recipes - (pages - 1) * 8, makeButtons());
        StandInLauncher.pressButton(">");
        StandInLauncher.pressButton(">");
        assertEquals(8, makeButtons());
        assertTrue(StandInLauncher.pressButton("Make"), "the first recipe of page 2: demon leggings");
        assertEquals(1, p.m_150109_().m_18947_(ModItems.DEMON_LEGGINGS.get()));
        StandInLauncher.pressButton("<");
        assertTrue(StandInLauncher.pressButton("Done"));
        assertNull(StandInLauncher.screen());
        p.m_284548_().m_46597_(forge, Blocks.f_50016_.m_49966_());
        p.m_150109_().m_6211_();
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family kamado water");
        StandInLauncher.openScreen(null);
    }

    /** The Make buttons on the open screen. */
    private static long makeButtons() {
        return StandInLauncher.screen().m_6702_().stream()
                .filter(l -> l instanceof AbstractWidget w && w.m_6035_().getString().equals("Make")).count();
    }

    /** No side taken, the family picker open over the faction picker, nothing told yet. */
    private static FamilySelectScreen familyPicker() {
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds reset");
        FamilySelectScreen picker = new FamilySelectScreen(new FactionSelectScreen());
        StandInLauncher.openScreen(picker);
        StandInLauncher.told();
        return picker;
    }

    /** H1: family picker → Kamado → Confirm sends ChooseFactionPacket: a Kamado water slayer, told so. */
    @Test
    void familyConfirmJoinsTheFamily() {
        familyPicker();
        assertTrue(StandInLauncher.pressButton("Kamado · Water Breathing"));
        assertInstanceOf(FamilyConfirmScreen.class, StandInLauncher.screen());
        assertTrue(StandInLauncher.pressButton("Confirm"));
        assertNull(StandInLauncher.screen());
        assertEquals(Family.KAMADO, data().family());
        assertEquals(Breathing.WATER, data().breathing());
        assertTrue(StandInLauncher.told().contains("[chat] You have joined the Demon Slayer Corps: Kamado family, Water Breathing."));
        StandInLauncher.tick(2);
        assertNull(StandInLauncher.screen(), "no picker once the side is set");
    }

    /** H1: Kocho offers one Confirm button per breathing; the second chooses Insect Breathing. */
    @Test
    void kochoChoosesBetweenItsBreathings() {
        familyPicker();
        assertTrue(StandInLauncher.pressButton("Kocho · Choice"));
        assertTrue(StandInLauncher.pressButton("Confirm: Insect Breathing"));
        assertEquals(Faction.SLAYER, data().faction());
        assertEquals(Family.KOCHO, data().family());
        assertEquals(Breathing.INSECT, data().breathing());
    }

    /** H1: Back and Esc step back through the family screens to the faction picker, sending nothing. */
    @Test
    void backAndEscapeSendNothing() {
        FamilySelectScreen picker = familyPicker();
        StandInLauncher.pressButton("Kocho · Choice");
        assertTrue(StandInLauncher.pressButton("Back"));
        assertEquals(picker, StandInLauncher.screen());
        StandInLauncher.pressButton("Tomioka · Water Breathing");
        StandInLauncher.screen().m_7933_(256, 0, 0);
        assertEquals(picker, StandInLauncher.screen());
        StandInLauncher.pressButton("Tomioka · Water Breathing");
        assertTrue(StandInLauncher.pressButton("Back"));
        assertTrue(StandInLauncher.pressButton("Back"));
        assertInstanceOf(FactionSelectScreen.class, StandInLauncher.screen());
        assertEquals(Faction.NONE, data().faction());
        StandInLauncher.runLine("/krds family kamado water");
        StandInLauncher.openScreen(null);
    }
}
