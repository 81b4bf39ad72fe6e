/*
 * Draws quest objectives in the top-left HUD corner once client slayer data has synced. Demons get
 * only the blood-art quest line from artQuest. Slayers get stacked trial, mission, training and
 * Sun Trial lines, each placed below the last by a running y offset, and get nothing while the
 * promotion banner plays. questBox gives the boxed lines a shared style.
 */
package com.quavovia.client;

import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.quest.ArtQuest;
import com.quavovia.quest.ArtQuestLogic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Quest objectives in the top-left corner of the HUD: the demon's blood-art quest, and for
 * slayers the trial timer, active mission, training and the Sun Trial chapter.
 */
public final class QuestOverlay {

    private QuestOverlay() {}

    public static void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        Minecraft mc = gui.getMinecraft();
        // Nothing is drawn when either checked option flag is set or no player or level exists;
        // the level is read for world time below.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92063_) return;
        SlayerData d = ClientSlayerState.DATA;
        // Until ClientSlayerState reports a sync, DATA may not belong to this player, so the
        // overlay stays blank.
        if (!ClientSlayerState.synced) return;

        // demons: the blood-art quest occupies the objective line
        if (d.isDemon()) { artQuest(g, mc, d); return; }

        if (!d.isSlayer() || PromotionOverlay.active()) return;
        int y = 6;

        // trial completion timer (24000 ticks = 20 min)
        if (d.trialActive()) {
            // Clamped at zero so an overdue trial shows 0:00 rather than a negative time.
            long left = Math.max(0, 24000 - (mc.f_91073_.m_46467_() - d.trialStart()));
            // At 20 ticks per second, 18000 ticks left is 900 seconds, so m = 15 and s = 0, shown
            // as 15:00.
            long m = left / 20 / 60, s = (left / 20) % 60;
            g.m_280614_(mc.f_91062_, Component.m_237110_("hud.quavovia.trial", m,
                    String.format("%02d", s)), 6, y, 0xFFD9A8FF, true);
            y += 11;
        }
        // active mission
        if (d.missionActive()) {
            // Kind 0 shows kills against the needed count; kind 1 uses the spider key and any
            // other kind the drum key, with coordinates only.
            Component mline = d.missionKind() == 0
                    ? Component.m_237110_("hud.quavovia.mission",
                        d.missionX(), d.missionZ(), d.missionKills(), d.missionNeeded())
                    : Component.m_237110_(d.missionKind() == 1
                            ? "hud.quavovia.mission_spider" : "hud.quavovia.mission_drum",
                        d.missionX(), d.missionZ());
            g.m_280614_(mc.f_91062_, mline, 6, y, 0xFFFFE066, true);
            y += 11;
        }
        // training
        if (!d.trainBreathing().isEmpty()) {
            Breathing br = Breathing.byId(d.trainBreathing());
            Component name = br == null ? Component.m_237113_("?")
                    : Component.m_237115_(br.translationKey());
            // Five kills is the fixed target; at five or more the ready line replaces the counter.
            Component line = d.trainKills() >= 5
                    ? Component.m_237110_("hud.quavovia.train_ready", name)
                    : Component.m_237110_("hud.quavovia.train", name, d.trainKills(), 5);
            questBox(g, mc, y, line, br == null ? 0xFFAAD8FF : br.gaugeColor());
            y += 14;
        }
        // Sun Trial chapter
        int stage = d.sunStage();
        // Only stages 1 to 5 get a line; stage 1 counts progress toward 30, and later stages use a
        // fixed key per stage.
        if (stage > 0 && stage < 6) {
            Component title = Component.m_237115_("hud.quavovia.sun_title");
            Component step = stage == 1
                    ? Component.m_237110_("hud.quavovia.sun1", d.sunProgress(), 30)
                    : Component.m_237115_("hud.quavovia.sun" + stage);
            questBox(g, mc, y, title.m_6881_().m_130946_(" — ").m_7220_(step), 0xFFFF9A2E);
        }
    }

    /**
     * The line is the art name plus the first unmet requirement. Kill requirements read stored
     * progress by index, while item requirements count the inventory live. Once all are met, the
     * line names the giver.
     */
    static void artQuest(GuiGraphics g, Minecraft mc, SlayerData d) {
        ArtQuest q = ArtQuest.byId(d.artQuest());
        if (q == null || d.bloodArt() != null) return;       // nothing once a blood art is held
        // first incomplete requirement drives the line
        Component need = null;
        for (int i = 0; i < q.reqs.size() && need == null; i++) {
            ArtQuest.Req r = q.reqs.get(i);
            int have = r.isKill() ? d.artProgress(i)
                    : ArtQuestLogic.count(mc.f_91074_.m_150109_(), r.item().get());
            if (have < r.count()) {
                Component what = r.isKill()
                        ? Component.m_237115_("artquest.quavovia.target." + r.target().id())
                        : Component.m_237115_(r.item().get().m_5524_());
                need = Component.m_237110_("hud.quavovia.artquest_need", what, have, r.count());
            }
        }
        if (need == null) need = Component.m_237110_("hud.quavovia.artquest_ready",
                Component.m_237115_(q.giverKey()));
        Component line = Component.m_237110_("hud.quavovia.artquest",
                Component.m_237115_(q.art.translationKey())).m_130946_(" — ").m_7220_(need);
        questBox(g, mc, 6, line, q.art.color());
    }

    /**
     * The box is as wide as the text plus 12 pixels over a translucent backdrop, and the accent
     * stripe's color is made opaque by setting its alpha byte.
     */
    static void questBox(GuiGraphics g, Minecraft mc, int y, Component line, int color) {
        int bw = mc.f_91062_.m_92852_(line) + 12;
        g.m_280509_(4, y - 2, 4 + bw, y + 10, 0x88000000);
        g.m_280509_(4, y - 2, 6, y + 10, 0xFF000000 | color);
        g.m_280614_(mc.f_91062_, line, 9, y, 0xFFFFFFFF, true);
    }
}
