package com.quavovia.block;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.client.screen.HaoriScreen;
import com.quavovia.item.FreshPlayer;
import com.quavovia.item.HaoriUniformItem;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D3: the tailoring table opens HaoriScreen, whose Craft button makes a designed haori top. */
class TailoringTableTest {

    private BlockPos table;

    @BeforeAll
    static void boot() {
        StandInLauncher.boot();
    }

    /** A slayer at home with the given items, a tailoring table placed beside it and right-clicked. */
    private ServerPlayer atTable(ItemStack... items) {
        ServerPlayer p = FreshPlayer.fresh("/krds family kamado water");
        for (ItemStack s : items) p.m_150109_().m_36054_(s);
        table = p.m_20183_().m_7918_(2, 0, 0);
        p.m_284548_().m_46597_(table, ModBlocks.TAILORING_TABLE.get().m_49966_());
        StandInLauncher.told();
        StandInLauncher.useOn(table);
        StandInLauncher.tick(1); // a frame of the screen
        return p;
    }

    @AfterEach
    void removeTable() {
        StandInLauncher.openScreen(null);
        StandInLauncher.player().m_284548_().m_46597_(table, Blocks.f_50016_.m_49966_());
    }

    /** D3: right-click, pick a pattern and a colour, Craft: a uniform top and 3 wool become that haori top. */
    @Test
    void craftMakesDesignedHaoriTop() {
        ServerPlayer p = atTable(new ItemStack(ModItems.UNIFORM_TOP.get()), new ItemStack(Items.f_41937_, 2),
                new ItemStack(Items.f_41938_, 2));
        HaoriScreen screen = assertInstanceOf(HaoriScreen.class, StandInLauncher.screen());
        assertEquals("Tailoring Table", new ItemStack(ModItems.TAILORING_TABLE.get()).m_41786_().getString());
        assertTrue(StandInLauncher.pressButton("Butterfly"));
        // The colour swatches are drawn, not buttons: swatch 6, the orange one, is column 0, row 3 of the palette.
        int left = (screen.f_96543_ - 280) / 2, top = (screen.f_96544_ - 186) / 2;
        screen.m_6375_(left + 92 + 1, top + 30 + 3 * 26 + 1, 0);
        assertTrue(StandInLauncher.pressButton("Craft"));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.HAORI_UNIFORM_TOP.get()));
        ItemStack haori = p.m_150109_().m_8020_(slotOf(p, ModItems.HAORI_UNIFORM_TOP.get()));
        assertArrayEquals(new int[]{3, 6}, HaoriUniformItem.design(haori));
        List<Component> tip = new ArrayList<>();
        haori.m_41720_().m_7373_(haori, StandInLauncher.client().f_91073_, tip, TooltipFlag.f_256752_);
        assertEquals("Butterfly \u00b7 Orange", tip.get(0).getString());
        assertEquals(0, p.m_150109_().m_18947_(ModItems.UNIFORM_TOP.get()));
        assertEquals(1, p.m_150109_().m_18947_(Items.f_41937_) + p.m_150109_().m_18947_(Items.f_41938_));
        assertTrue(StandInLauncher.told().contains("[actionbar] Your haori uniform top is ready."));
    }

    /** D3: without the wool the Craft button is off, and the server refuses the packet it would send, telling the player. */
    @Test
    void craftRefusedWithoutMaterials() {
        ServerPlayer p = atTable(new ItemStack(ModItems.UNIFORM_TOP.get()), new ItemStack(Items.f_41937_, 2));
        assertFalse(StandInLauncher.pressButton("Craft"));
        ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(NpcActionPacket.TAILOR, 3 * 16 + 5));
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[actionbar] You need 3 wool."), told.toString());
        assertEquals(0, p.m_150109_().m_18947_(ModItems.HAORI_UNIFORM_TOP.get()));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.UNIFORM_TOP.get()));
    }

    /** D3: a player who walked away from the table crafts nothing. */
    @Test
    void craftRefusedAwayFromTable() {
        ServerPlayer p = atTable(new ItemStack(ModItems.UNIFORM_TOP.get()), new ItemStack(Items.f_41937_, 3));
        p.m_6021_(p.m_20185_() + 20, p.m_20186_(), p.m_20189_());
        assertTrue(StandInLauncher.pressButton("Craft"));
        assertEquals(0, p.m_150109_().m_18947_(ModItems.HAORI_UNIFORM_TOP.get()));
        assertEquals(3, p.m_150109_().m_18947_(Items.f_41937_));
        p.m_6021_(p.m_20185_() - 20, p.m_20186_(), p.m_20189_());
    }

    private static int slotOf(ServerPlayer p, net.minecraft.world.item.Item item) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(item)) return i;
        return -1;
    }
}
