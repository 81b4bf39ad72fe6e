/*
 * Client-only Forge-bus handlers that turn key input into FormActionPacket messages for the server
 * and keep client screens in step with ClientSlayerState. Each client tick, slayers and demons
 * have their form keys polled and sent as action bytes (0 or 4 for switch, 1 use, 2 mark, 5
 * regen), and the stats key opens StatScreen. A synced player with no faction is sent to
 * FactionSelectScreen. The attack key sends action 3 by its own path, and logging out clears
 * ClientSlayerState so the next login waits for a fresh sync.
 */
package com.quavovia.client;

import com.quavovia.client.screen.FactionSelectScreen;
import com.quavovia.client.screen.StatScreen;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.SwordRules;
import com.quavovia.demon.DemonBasic;
import com.quavovia.network.FormActionPacket;
import com.quavovia.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "quavovia",
                        bus = Mod.EventBusSubscriber.Bus.FORGE,
                        value = Dist.CLIENT)
public final class ClientForgeEvents {

    private ClientForgeEvents() { }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // HealthBar decides which overlays to hide; this handler passes it every pre-render
        // overlay event.
        HealthBar.hideVanilla(event);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick events fire in both START and END phases, so filtering to END keeps the key
        // handling to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing below runs when either of the first two fields is null, f_91080_ is non-null, or
        // m_6084_ returns false.
        if (mc.f_91074_ == null || mc.f_91073_ == null ||
            mc.f_91080_ != null || !mc.f_91074_.m_6084_()) return;

        if (ClientSlayerState.DATA.isSlayer()
                || ClientSlayerState.DATA.isDemon()) {
            // Each key loops while m_90859_ keeps returning true, so one tick can send the same
            // action more than once.
            while (ModKeys.SWITCH_FORM.m_90859_()) {
                // Sneaking Thunder slayers send the alternate switch action (4)
                boolean useModifier = mc.f_91074_.m_6144_()
                        && ClientSlayerState.DATA.isSlayer()
                        && ClientSlayerState.DATA.breathing()
                                == Breathing.THUNDER;
                ModNetwork.CHANNEL.sendToServer(
                        new FormActionPacket(useModifier
                                ? (byte) 4
                                : (byte) 0));
            }
            while (ModKeys.USE_FORM.m_90859_()) {
                ModNetwork.CHANNEL.sendToServer(
                        new FormActionPacket((byte) 1));
            }
            while (ModKeys.STATS.m_90859_()) {
                mc.m_91152_(new StatScreen());
            }
            while (ModKeys.MARK.m_90859_()) {
                ModNetwork.CHANNEL.sendToServer(
                        new FormActionPacket((byte) 2));
            }
            // Demons regenerate while the Regen key is held, every 4 ticks
            if (ClientSlayerState.DATA.isDemon()
                    && ModKeys.REGEN.m_90857_()) {
                // Of the f_19797_ values 8 to 11, only 8 passes this modulo test.
                if (mc.f_91074_.f_19797_ % 4 == 0) {
                    ModNetwork.CHANNEL.sendToServer(
                            new FormActionPacket((byte) 5));
                }
            }
        }

        // No faction yet: open the faction picker
        if (ClientSlayerState.synced
                && !ClientSlayerState.awaitingChoice
                && ClientSlayerState.DATA.faction() == Faction.NONE) {
            // This check sits outside the slayer/demon block, so it also runs for players who are
            // neither; awaitingChoice holds it off until applySync clears that flag.
            mc.m_91152_(new FactionSelectScreen());
        }
    }

    /**
     * Sends the basic attack action (3) for demons with a basic blood art or
     * for slayers holding an allowed sword, unless the crosshair is on a block.
     */
    @SubscribeEvent
    public static void onAttackKey(
            InputEvent.InteractionKeyMappingTriggered event) {
        // Use and pick-block triggers leave here.
        if (!event.isAttack()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        if (ClientSlayerState.DATA.isDemon()
                && DemonBasic.handOk(mc.f_91074_.m_21205_())
                && DemonBasic.hasBasic(ClientSlayerState.DATA.bloodArt())) {
            if (mc.f_91077_ != null && mc.f_91077_.m_6662_()
                    == HitResult.Type.BLOCK) return;

            ModNetwork.CHANNEL.sendToServer(
                new FormActionPacket((byte) 3));
            // A demon that meets all three conditions never reaches the slayer checks; one failing
            // any of them falls through and is stopped by the isSlayer test unless it is also a
            // slayer.
            return;
        }

        // Slayer path
        if (!ClientSlayerState.DATA.isSlayer()) return;
        if (!SwordRules.allowed(ClientSlayerState.rules,
                                mc.f_91074_.m_21205_())) return;
        if (mc.f_91077_ != null
                && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;

        // The event is not cancelled, so this packet is sent alongside the normal attack handling.
        ModNetwork.CHANNEL.sendToServer(
            new FormActionPacket((byte) 3));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // With synced false after this, the faction picker cannot open again until the next
        // applySync.
        ClientSlayerState.reset();
    }
}
