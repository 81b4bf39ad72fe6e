package com.quavovia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.quavovia.boss.BossDirector;
import com.quavovia.boss.BossEntity;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.screen.FactionSelectScreen;
import com.quavovia.client.screen.StatScreen;
import com.quavovia.data.SlayerRank;
import com.quavovia.fx.SlashFx;
import com.quavovia.network.FxPacket;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.NpcSpawn;
import com.quavovia.network.PromotionPacket;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** H2: the mod's keys, its HUD overlays and boss bars fed from the synced state, and FX packets on the client, as frames draw them. */
class KeysAndHudTest {

    /** The HUD events of the frames as the mod's handlers left them: by overlay id, and by boss bar name. */
    private static final Map<String, Event> SEEN = new HashMap<>();

    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderGuiOverlayEvent.Pre.class,
                e -> SEEN.put(e.getOverlay().id().toString(), e));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, CustomizeGuiOverlayEvent.BossEventProgress.class,
                e -> SEEN.put(e.getBossEvent().m_18861_().getString(), e));
    }

    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** The player at home with the set-up lines run, no screen open and nothing told. */
    private static ServerPlayer fresh(String... lines) {
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds home");
        NpcSpawn.sendVisitorsAway();
        StandInLauncher.runLine("/krds reset");
        for (String line : lines) StandInLauncher.runLine(line);
        ServerPlayer p = StandInLauncher.player();
        p.m_21153_(p.m_21233_());
        StandInLauncher.tick(PromotionOverlay.DURATION); // a banner left by an earlier promotion plays out
        StandInLauncher.openScreen(null);
        StandInLauncher.told();
        return p;
    }

    /** One frame on the player's screen; the text its HUD drew. */
    private static List<String> hud() {
        DrawnText g = new DrawnText();
        StandInLauncher.frame(new PoseStack(), g);
        return g.lines;
    }

    /** One frame; whether FxRenderer drew in it (it alone moves the level's pose to minus the camera, the eye). */
    private static boolean fxDrawn() {
        Vec3 eye = StandInLauncher.client().f_91074_.m_146892_();
        boolean[] drawn = {false};
        StandInLauncher.frame(new PoseStack() {
            @Override
            public void m_85837_(double x, double y, double z) {
                drawn[0] |= eye.m_82520_(x, y, z).m_82556_() < 1e-6;
                super.m_85837_(x, y, z);
            }
        }, new DrawnText());
        assertTrue(FxRenderer.OVERLAY_QUADS.isEmpty());
        return drawn[0];
    }

    /** H2: the five keys are registered; key K opens StatScreen for a slayer but not for a player with no side. */
    @Test
    void keysPolledOnlyForASlayerOrDemon() {
        assertEquals(List.of(ModKeys.SWITCH_FORM, ModKeys.USE_FORM, ModKeys.MARK, ModKeys.REGEN, ModKeys.STATS),
                StandInLauncher.KEY_MAPPINGS);
        fresh("/krds family kamado water");
        StandInLauncher.pressKey(ModKeys.STATS);
        assertInstanceOf(StatScreen.class, StandInLauncher.screen());
        fresh();
        StandInLauncher.pressKey(ModKeys.STATS);
        assertInstanceOf(FactionSelectScreen.class, StandInLauncher.screen(), "the picker, not the stats");
        while (ModKeys.STATS.m_90859_()) {
            // the press nobody took stays queued on the key, as in the game
        }
        fresh("/krds family kamado water");
    }

    /** H2: the health bar, breath gauge and rank badge draw what the server synced; a frame hides the vanilla hearts. */
    @Test
    void hudDrawsTheSyncedState() {
        ServerPlayer p = fresh("/krds family kamado water");
        data().setBreath(7f);
        ModNetwork.sync(p);
        DrawnText g = new DrawnText();
        ForgeGui gui = StandInLauncher.frame(new PoseStack(), g);
        List<String> lines = g.lines;
        assertTrue(lines.contains("20 / 20"), lines.toString());
        assertTrue(lines.contains("7"), lines.toString());
        assertTrue(lines.contains("Mizunoto"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Water Breathing · ")), lines.toString());
        assertEquals(39 + 10 + BreathOverlay.BLOCK_H, gui.leftHeight);
        assertEquals(gui.leftHeight, gui.rightHeight);
        assertTrue(SEEN.get(VanillaGuiOverlay.PLAYER_HEALTH.id().toString()).isCanceled());
        assertFalse(SEEN.get(VanillaGuiOverlay.AIR_LEVEL.id().toString()).isCanceled());

        fresh("/krds demon");
        lines = hud();
        assertTrue(lines.contains("No blood art"), lines.toString());
        assertFalse(lines.contains("Mizunoto"), lines.toString());
    }

    /** H2: a player with no side gets no gauge; in creative there is no health bar either. */
    @Test
    void hudKeepsOutOfTheWay() {
        ServerPlayer p = fresh();
        DrawnText g = new DrawnText();
        assertEquals(49, StandInLauncher.frame(new PoseStack(), g).leftHeight);
        assertEquals(List.of("20 / 20"), g.lines);
        p.m_150110_().f_35937_ = true;
        StandInLauncher.tick(1);
        StandInLauncher.openScreen(null); // the side picker, which the tick opened for a player with no side
        assertEquals(List.of(), hud());
        p.m_150110_().f_35937_ = false;
        fresh("/krds family kamado water");
    }

    /** H2: PromotionPacket plays the banner over the quest lines, which come back when it ends. */
    @Test
    void promotionBannerPlaysThenYields() {
        ServerPlayer p = fresh("/krds family kamado water");
        data().setTraining("flame", 2);
        ModNetwork.sync(p);
        assertTrue(hud().contains("Flame Breathing training: 2/5 demons"));
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new PromotionPacket(SlayerRank.KANOE.ordinal()));
        StandInLauncher.tick(20);
        List<String> lines = hud();
        assertTrue(lines.contains("Promoted to Kanoe!"), lines.toString());
        assertFalse(lines.contains("Flame Breathing training: 2/5 demons"), lines.toString());
        StandInLauncher.tick(PromotionOverlay.DURATION);
        hud();
        assertFalse(PromotionOverlay.active());
        assertTrue(hud().contains("Flame Breathing training: 2/5 demons"));
        fresh("/krds family kamado water");
    }

    /**
     * H2: from /krds muzan, /krds nakime and /krds boss akaza the client level holds the bosses under
     * their server ids; Muzan's and Nakime's bars reach the boss overlay and a frame draws them in the
     * game's place, the corner bars show the Upper Moon, and the bars go with the bosses.
     */
    @Test
    void bossBarsFromTheBossesInSight() {
        fresh("/krds family kamado water", "/krds progress reset", "/krds muzan", "/krds nakime", "/krds boss akaza");
        ServerPlayer p = StandInLauncher.player();
        Minecraft mc = StandInLauncher.client();
        MuzanEntity muzan = BossDirector.lastMuzan;
        assertEquals(ModEntities.MUZAN.get(), mc.f_91073_.m_6815_(muzan.m_19879_()).m_6095_());
        assertEquals(p.bossBars.size(), mc.bossOverlay().events.size());
        List<String> lines = hud();
        for (String name : List.of("Muzan Kibutsuji", "Nakime")) {
            CustomizeGuiOverlayEvent.BossEventProgress bar = (CustomizeGuiOverlayEvent.BossEventProgress) SEEN.get(name);
            assertTrue(bar.isCanceled() && bar.getIncrement() == 39, name);
        }
        assertTrue(lines.contains("Akaza"), lines.toString());

        List<LivingEntity> bosses = p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(64),
                e -> e instanceof BossEntity || e.m_6095_() == ModEntities.NAKIME.get());
        bosses.forEach(Entity::m_146870_);
        StandInLauncher.tick(1);
        assertNull(mc.f_91073_.m_6815_(muzan.m_19879_()));
        assertTrue(mc.bossOverlay().events.isEmpty());
    }

    /** H2: SlashFx.flash reaches FxRenderer as a screen flash for players in range, dark under the dark palette. */
    @Test
    void flashReachesFxRenderer() {
        ServerPlayer p = fresh("/krds family kamado water");
        SlashFx.flash(p.m_284548_(), p.m_20182_().m_82520_(40, 0, 0), 0.5, 16, 0xFFFFFFFF, 10);
        assertEquals(0f, FxRenderer.flashAlpha(0f));
        SlashFx.flash(p.m_284548_(), p.m_20182_(), 0.5, 16, 0xFF3366CC, 10);
        assertEquals(0.5f, FxRenderer.flashAlpha(0f), 1e-4);
        assertEquals(0xFF3366CC, FxRenderer.flashColor());
        SlashFx.withPalette(SlashFx.PALETTE_DARK, () -> SlashFx.flash(p.m_284548_(), p.m_20182_(), 2, 16, 0xFF3366CC, 10));
        assertEquals(0.85f, FxRenderer.flashAlpha(0f), 1e-4);
        assertEquals(0xFF1A0012, FxRenderer.flashColor());
        StandInLauncher.tick(10);
        assertEquals(0f, FxRenderer.flashAlpha(0f));
    }

    /** H2: key Z's water form sends its effects, and the next frame draws them through FxRenderer. */
    @Test
    void formEffectsDrawInAFrame() {
        ServerPlayer p = fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        StandInLauncher.tick(1);
        assertFalse(fxDrawn());
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertTrue(fxDrawn());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** H2: every FX type sent to the player is drawn, frame by frame, through its 12-tick life without error, then dropped. */
    @Test
    void everyFxTypeDraws() {
        ServerPlayer p = fresh("/krds family kamado water");
        assertFalse(fxDrawn());
        Vec3 at = p.m_20182_().m_82520_(0, 1, 3);
        for (byte type = 0; type <= FxPacket.BLOOD_BRIAR; type++) {
            for (int color : new int[] {0xFF3366CC, (SlashFx.PALETTE_DARK << 24) | 0x3366CC}) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new FxPacket(type, at.f_82479_, at.f_82480_,
                        at.f_82481_, new float[] {30f, 10f, 5f, 2f, 0.5f, 3f, 1f}, color, (byte) 12));
            }
        }
        for (int age = 0; age < 12; age++) {
            assertTrue(fxDrawn());
            StandInLauncher.tick(1);
        }
        assertFalse(fxDrawn());
    }
}
