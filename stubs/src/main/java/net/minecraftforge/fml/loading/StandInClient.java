// Plain stand-in for the client half of a single-player game (its player and level mirror the server's), written for this project.
package net.minecraftforge.fml.loading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client as the launcher runs it: each client tick its player takes on the server player's
 * state, its level the entities and its boss overlay the bars the server shows the player, then a frame is drawn.
 */
final class StandInClient {
    /** Light at full brightness, as packed for the renderers. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private StandInClient() {
    }

    /** The client joins: a level like the player's, a local player in it, then ClientPlayerNetworkEvent.LoggingIn. */
    static void logIn(ServerPlayer player) {
        respawn(player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(Minecraft.m_91087_().f_91074_));
    }

    /** A new local player (at login and after a respawn) in a level like the player's. */
    static void respawn(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = new LocalPlayer(levelFor(player.m_284548_()), player.m_36316_());
        mc.setPlayer(local);
        mc.f_91073_.m_7967_(local);
        mirror(player);
    }

    private static ClientLevel levelFor(ServerLevel level) {
        ClientLevel client = new ClientLevel(level.m_46472_(), level.m_6042_(), level.m_7328_());
        Minecraft.m_91087_().setLevel(client);
        return client;
    }

    /** One client tick between the ClientTickEvents: the local player's tick, the mirror, then a frame. */
    static void tick(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.f_91074_.m_8119_();
        mirror(player);
        frame(new PoseStack(), new GuiGraphics());
    }

    /**
     * A frame as the game draws it: the level (each entity through its renderer, the stage events,
     * the first-person hands), the HUD (each overlay between its Pre and Post events, under a
     * screen too) and the open screen (some set their buttons' labels and states as they draw).
     */
    static ForgeGui frame(PoseStack pose, GuiGraphics g) {
        Minecraft mc = Minecraft.m_91087_();
        ForgeGui gui = new ForgeGui(mc);
        float partialTick = mc.m_91296_();
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            level(mc, pose, partialTick);
            if (!mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
                for (NamedGuiOverlay overlay : StandInLauncher.OVERLAYS) {
                    if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(g, partialTick, overlay))) continue;
                    overlay.overlay().render(gui, g, partialTick, mc.guiWidth(), mc.guiHeight());
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g, partialTick, overlay));
                }
            }
        }
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, 0, 0, partialTick);
        return gui;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void level(Minecraft mc, PoseStack pose, float partialTick) {
        LocalPlayer local = mc.f_91074_;
        Camera camera = new Camera();
        camera.set(local.m_20318_(partialTick).m_82520_(0, local.m_20192_(), 0), local.m_146909_(), local.m_146908_());
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (Entity e : mc.f_91073_.entityList()) {
                    EntityRenderer renderer = StandInLauncher.RENDERERS.get(e.m_6095_());
                    if (e == mc.m_91288_() || renderer == null) continue;
                    pose.m_85836_();
                    pose.m_85837_(e.m_20185_() - camera.m_90583_().f_82479_, e.m_20186_() - camera.m_90583_().f_82480_,
                            e.m_20189_() - camera.m_90583_().f_82481_);
                    renderer.m_7392_(e, Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_()), partialTick, pose, buffers,
                            FULL_BRIGHT);
                    pose.m_85849_();
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, camera));
        }
        if (mc.f_91066_.f_92062_ || local.m_5833_()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, FULL_BRIGHT, partialTick, local.m_21120_(hand)));
        }
    }

    /** The server's view reaches the client: level and time, position, health, inventory, abilities, entities, boss bars. */
    static void mirror(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        ServerLevel level = player.m_284548_();
        if (mc.f_91073_.m_46472_() != level.m_46472_()) {
            local.m_284127_(levelFor(level));
            mc.f_91073_.m_7967_(local);
        }
        mc.f_91073_.setGameTime(level.m_46467_());
        mc.f_91073_.setDayTime(level.m_46468_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        local.m_20256_(player.m_20184_());
        local.m_20260_(player.m_6047_());
        local.f_19797_ = player.f_19797_;
        local.m_21153_(player.m_21223_());
        copy(player.m_150109_().f_35974_, local.m_150109_().f_35974_);
        copy(player.m_150109_().f_35975_, local.m_150109_().f_35975_);
        copy(player.m_150109_().f_35976_, local.m_150109_().f_35976_);
        local.m_150109_().f_35977_ = player.m_150109_().f_35977_;
        Abilities from = player.m_150110_(), to = local.m_150110_();
        to.f_35934_ = from.f_35934_;
        to.f_35935_ = from.f_35935_;
        to.f_35936_ = from.f_35936_;
        to.f_35937_ = from.f_35937_;
        to.f_35938_ = from.f_35938_;
        mirrorEntities(player, mc.f_91073_);
        // The bars the server shows the player, in the client's boss overlay; the others go.
        Map<UUID, LerpingBossEvent> bars = mc.bossOverlay().events;
        bars.keySet().retainAll(player.bossBars.stream().map(ServerBossEvent::m_18860_).toList());
        for (ServerBossEvent bar : player.bossBars) {
            LerpingBossEvent shown = bars.computeIfAbsent(bar.m_18860_(),
                    id -> new LerpingBossEvent(id, bar.m_18861_(), bar.m_142717_(), bar.m_18862_(), bar.m_18863_()));
            shown.m_142711_(bar.m_142717_());
            shown.m_6451_(bar.m_18862_());
            shown.m_5648_(bar.m_18863_());
        }
    }

    /**
     * The server's entities within their tracking range of the player appear in the client level under
     * the same id, type and UUID, with their position, rotation, health and synched data; the others go.
     */
    private static void mirrorEntities(ServerPlayer player, ClientLevel client) {
        Map<Integer, Entity> shown = new HashMap<>();
        for (Entity e : client.entityList()) if (e != Minecraft.m_91087_().f_91074_) shown.put(e.m_19879_(), e);
        for (Entity e : player.m_284548_().entityList()) {
            double range = e.m_6095_().trackingRange() * 16.0;
            if (e == player || e.m_20280_(player) > range * range) continue;
            Entity copy = shown.remove(e.m_19879_());
            if (copy == null) {
                copy = e.m_6095_().m_20615_(client);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                client.m_7967_(copy);
            }
            copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
            copy.m_20256_(e.m_20184_());
            copy.f_19797_ = e.f_19797_;
            copy.m_20088_().assignValues(e.m_20088_());
            if (copy instanceof LivingEntity living && e instanceof LivingEntity from) {
                living.m_21153_(from.m_21223_());
                living.f_20883_ = from.f_20883_;
                living.f_20885_ = from.f_20885_;
            }
        }
        for (Entity gone : shown.values()) gone.m_142467_(Entity.RemovalReason.DISCARDED);
    }

    private static void copy(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            if (!ItemStack.m_41728_(from.get(i), to.get(i)) || from.get(i).m_41613_() != to.get(i).m_41613_()) {
                to.set(i, from.get(i).m_41777_());
            }
        }
    }

    /** The client sees the block the player clicks as the server has it. */
    static void mirrorBlock(ServerLevel level, BlockPos pos) {
        Minecraft.m_91087_().f_91073_.m_7731_(pos, level.m_8055_(pos), 3);
    }

    /** The client leaves the world: ClientPlayerNetworkEvent.LoggingOut, then no player or level. */
    static void logOut() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        mc.bossOverlay().events.clear();
        mc.m_91152_(null);
        mc.setPlayer(null);
        mc.setLevel(null);
    }
}
