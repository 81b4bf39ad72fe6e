package com.quavovia.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.screen.FactionSelectScreen;
import com.quavovia.client.screen.StatScreen;
import com.quavovia.data.SlayerRank;
import com.quavovia.fx.SlashFx;
import com.quavovia.network.FxPacket;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.PromotionPacket;
import com.quavovia.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** H2: the mod's keys, its HUD overlays and boss bars fed from the synced state, and FX packets on the client. */
class KeysAndHudTest {

    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** The player at home with the set-up lines run, no screen open and nothing told. */
    private static ServerPlayer fresh(String... lines) {
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds home");
        StandInLauncher.runLine("/krds reset");
        for (String line : lines) StandInLauncher.runLine(line);
        ServerPlayer p = StandInLauncher.player();
        p.m_21153_(p.m_21233_());
        StandInLauncher.tick(PromotionOverlay.DURATION);
        hud(); // a banner left by an earlier promotion has played out
        StandInLauncher.openScreen(null);
        StandInLauncher.told();
        return p;
    }

    /** One HUD frame: each registered overlay in order; returns the text drawn. */
    private static List<String> hud(ForgeGui gui) {
        DrawnText g = new DrawnText();
        for (NamedGuiOverlay o : StandInLauncher.OVERLAYS) o.overlay().render(gui, g, 0f, 427, 240);
        return g.lines;
    }

    private static List<String> hud() {
        return hud(new ForgeGui(StandInLauncher.client()));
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

    /** H2: the health bar, breath gauge and rank badge draw what the server synced; the vanilla hearts are hidden. */
    @Test
    void hudDrawsTheSyncedState() {
        ServerPlayer p = fresh("/krds family kamado water");
        data().setBreath(7f);
        ModNetwork.sync(p);
        ForgeGui gui = new ForgeGui(StandInLauncher.client());
        List<String> lines = hud(gui);
        assertTrue(lines.contains("20 / 20"), lines.toString());
        assertTrue(lines.contains("7"), lines.toString());
        assertTrue(lines.contains("Mizunoto"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Water Breathing · ")), lines.toString());
        assertEquals(39 + 10 + BreathOverlay.BLOCK_H, gui.leftHeight);
        assertEquals(gui.leftHeight, gui.rightHeight);
        RenderGuiOverlayEvent.Pre hearts = new RenderGuiOverlayEvent.Pre(new DrawnText(), 0f,
                VanillaGuiOverlay.PLAYER_HEALTH.type());
        MinecraftForge.EVENT_BUS.post(hearts);
        assertTrue(hearts.isCanceled());
        RenderGuiOverlayEvent.Pre air = new RenderGuiOverlayEvent.Pre(new DrawnText(), 0f, VanillaGuiOverlay.AIR_LEVEL.type());
        MinecraftForge.EVENT_BUS.post(air);
        assertFalse(air.isCanceled());

        fresh("/krds demon");
        lines = hud();
        assertTrue(lines.contains("No blood art"), lines.toString());
        assertFalse(lines.contains("Mizunoto"), lines.toString());
    }

    /** H2: a player with no side gets no gauge; in creative there is no health bar either. */
    @Test
    void hudKeepsOutOfTheWay() {
        ServerPlayer p = fresh();
        ForgeGui gui = new ForgeGui(StandInLauncher.client());
        assertEquals(List.of("20 / 20"), hud(gui));
        assertEquals(49, gui.leftHeight);
        p.m_150110_().f_35937_ = true;
        StandInLauncher.tick(1);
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

    /** The client's copy of a boss bar drawn: whether the mod drew it in the game's place, 39 high. */
    private static boolean drawnByTheMod(Component name, float progress) {
        CustomizeGuiOverlayEvent.BossEventProgress event = new CustomizeGuiOverlayEvent.BossEventProgress(
                Minecraft.m_91087_().m_91268_(), new DrawnText(), 0f, new LerpingBossEvent(UUID.randomUUID(), name, progress,
                        BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS), 0, 12, 19);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() && event.getIncrement() == 39;
    }

    /** H2: Muzan's and Nakime's boss bars, sent to the player in sight, replace the game's; an Upper Moon shows in the corner bars. */
    @Test
    void bossBarsFromTheBossesInSight() {
        ServerPlayer p = fresh("/krds family kamado water");
        List<LivingEntity> spawned = new ArrayList<>();
        for (EntityType<? extends LivingEntity> type : List.of(ModEntities.MUZAN.get(), ModEntities.NAKIME.get(),
                ModEntities.AKAZA.get())) {
            LivingEntity e = type.m_20615_(p.m_284548_());
            e.m_7678_(p.m_20185_() + 4, p.m_20186_(), p.m_20189_(), 0f, 0f);
            p.m_284548_().m_7967_(e);
            spawned.add(e);
        }
        StandInLauncher.tick(1);
        assertTrue(p.bossBars.stream().map(b -> b.m_18861_().getString()).toList()
                .containsAll(List.of("Muzan Kibutsuji", "Nakime")));
        for (ServerBossEvent bar : p.bossBars) assertTrue(drawnByTheMod(bar.m_18861_(), bar.m_142717_()));
        assertFalse(drawnByTheMod(Component.m_237113_("Muzan Kibutsuji"), 1f));

        // the client's copy of the Upper Moon beside the player
        LivingEntity akaza = ModEntities.AKAZA.get().m_20615_(Minecraft.m_91087_().f_91073_);
        akaza.m_7678_(p.m_20185_() + 4, p.m_20186_(), p.m_20189_(), 0f, 0f);
        Minecraft.m_91087_().f_91073_.m_7967_(akaza);
        assertTrue(hud().contains("Akaza"));
        akaza.m_146870_();
        spawned.forEach(LivingEntity::m_146870_);
        StandInLauncher.tick(1);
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

    /** A frame of the level at the partial tick; whether FxRenderer drew anything in it. */
    private static boolean fxFrame(Camera camera, float partialTick) {
        int[] pushes = {0};
        PoseStack pose = new PoseStack() {
            @Override
            public void m_85836_() {
                pushes[0]++;
                super.m_85836_();
            }
        };
        assertDoesNotThrow(() -> MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera)));
        assertTrue(FxRenderer.OVERLAY_QUADS.isEmpty());
        return pushes[0] > 0;
    }

    /** H2: every FX type sent to the player is drawn, frame by frame, through its 12-tick life without error, then dropped. */
    @Test
    void everyFxTypeDraws() {
        ServerPlayer p = fresh("/krds family kamado water");
        Camera camera = new Camera();
        camera.set(p.m_20182_().m_82520_(0, 1.6, 0), 0f, 0f);
        fxFrame(camera, 200f); // effects left from before play out
        assertFalse(fxFrame(camera, 0f));
        Vec3 at = p.m_20182_().m_82520_(0, 1, 3);
        for (byte type = 0; type <= FxPacket.BLOOD_BRIAR; type++) {
            for (int color : new int[] {0xFF3366CC, (SlashFx.PALETTE_DARK << 24) | 0x3366CC}) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new FxPacket(type, at.f_82479_, at.f_82480_,
                        at.f_82481_, new float[] {30f, 10f, 5f, 2f, 0.5f, 3f, 1f}, color, (byte) 12));
            }
        }
        for (float age = 0.5f; age < 12f; age += 1f) assertTrue(fxFrame(camera, age));
        fxFrame(camera, 12f);
        assertFalse(fxFrame(camera, 12.5f));
    }
}
