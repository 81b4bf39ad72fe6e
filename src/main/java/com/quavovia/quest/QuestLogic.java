package com.quavovia.quest;

import com.quavovia.boss.BossEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.ModTags;
import com.quavovia.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/** Breath teaching: train a breath at a Hashira pillar by slaying demons, or master the
 *  Sun breath through Yoriichi's journey. */
public final class QuestLogic {
    /** Demon kills needed to learn a breath from a pillar. */
    public static final int TRAIN_KILLS = 5;
    /** Demons to slay for Yoriichi's Sun initiation. */
    public static final int SUN_DEMONS = 30;
    /** Last Sun-quest stage (kill a Lower Moon -> 3, approach the Old Ground -> 4,
     *  kill an Upper Moon -> 5, return to Yoriichi -> 6 = Sun mastered). */
    public static final int SUN_DONE = 6;

    /** Outcome of a pillar-training visit. */
    public enum MasterResult { NOT_SLAYER, DEMON, HAS_THIS, HAS_OTHER, STARTED, IN_PROGRESS, LEARNED, NO_TEACH }

    /** Train to master {@code breathing}: the first visit starts its kill quest, and returning
     *  after TRAIN_KILLS demon kills learns it. Only STARTED and LEARNED send a message here.
     *  Returns the outcome so the caller can react with its own dialogue. */
    public static MasterResult master(ServerPlayer player, Breathing breathing) {
        // With no capability, d is null, and masterProcess reports NOT_SLAYER.
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        MasterResult result = masterProcess(player, d, breathing);
        switch (result) {
            case STARTED -> player.m_213846_(Component.m_237110_(
                "message.quavovia.train_started",
                Component.m_237115_(breathing.translationKey()), TRAIN_KILLS)
                .m_130940_(ChatFormatting.AQUA));
            case LEARNED -> {
                player.m_213846_(Component.m_237110_("message.quavovia.train_learned",
                    Component.m_237115_(breathing.translationKey())).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.2F);
            }
            default -> {} // other outcomes are left to the caller
        }
        // The sync is sent for every outcome, since STARTED and LEARNED change the training state.
        ModNetwork.sync(player);
        return result;
    }

    /** Pure training decision + state update; returns the outcome. Reached via master(). */
    public static MasterResult masterProcess(ServerPlayer player, SlayerData d, Breathing breathing) {
        if (d == null) return MasterResult.NOT_SLAYER;
        // Demons are rejected before the slayer check, so a demon always gets DEMON rather than
        // NOT_SLAYER.
        if (d.isDemon()) return MasterResult.DEMON;
        if (!d.isSlayer()) return MasterResult.NOT_SLAYER;
        // The two breaths that can't be learned from a Hashira:
        if (breathing == Breathing.MOON) return MasterResult.NO_TEACH;
        if (breathing == Breathing.SUN) return MasterResult.NO_TEACH;
        if (d.breathing() == breathing) return MasterResult.HAS_THIS;
        if (d.breathing() != null) return MasterResult.HAS_OTHER; // breathing styles are rigid — one style, ever
        // a breath not currently in training starts its quest from zero
        if (!breathing.id().equals(d.trainBreathing())) {
            d.setTraining(breathing.id(), 0);
            return MasterResult.STARTED;
        }
        // IN_PROGRESS changes no state.
        if (d.trainKills() < TRAIN_KILLS) return MasterResult.IN_PROGRESS;
        learn(d, breathing);
        // An empty id means no training is running, which is the condition QuestLogic.onKill
        // checks.
        d.setTraining("", 0);
        return MasterResult.LEARNED;
    }

    /** Teach a breath. Switching to a different breath resets the selected form and all form
     *  uses; the breath gauge is refilled. */
    public static void learn(SlayerData d, Breathing breathing) {
        // Relearning the same breath keeps the form selection and uses; only the gauge is
        // refilled.
        if (d.breathing() != breathing) {
            d.setSelectedForm(0);                        // back to the first form
            // All 16 form-use slots are zeroed.
            for (int i = 0; i < 16; i++) d.setFormUses(i, 0);
        }
        d.setBreathing(breathing);
        d.setBreath(d.maxBreath());
    }

    /** Read Yoriichi's dialogue and advance the Sun journey one stage. Returns the stage AFTER
     *  the visit so the caller can play a stage-matching animation. Never learns Sun before the
     *  journey completes. */
    public static int yoriichi(ServerPlayer player) {
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        if (d == null) return -1;
        String key;
        if (d.isDemon()) key = "yoriichi_demon";
        else if (!d.isSlayer()) key = "yoriichi_not_slayer";
        else if (d.sunStage() == 0) { d.setSunQuest(1, 0); key = "yoriichi_start"; }
        else if (d.sunStage() == 5) {
            learn(d, Breathing.SUN);
            d.setSunQuest(6, 0); key = "yoriichi_learned";
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.8F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 0.6F, 0.7F);
        }
        else if (d.sunStage() >= 6) key = "yoriichi_done";
        else key = "yoriichi_stage" + d.sunStage();
        player.m_213846_(Component.m_237115_("entity.quavovia.yoriichi").m_130946_(": ")
            .m_7220_(Component.m_237115_("message.quavovia." + key)).m_130940_(ChatFormatting.GOLD));
        ModNetwork.sync(player);
        // Returns the stage after the visit, or -1 when the player has no data.
        return d.sunStage();
    }

    /** Credit kills toward the breath training (any breath) and the Sun journey. */
    public static void onKill(ServerPlayer player, SlayerData d, LivingEntity victim) {
        // Bosses must also be demon-tagged, or they advance neither training nor the Sun stages.
        if (!ModTags.isDemon(victim)) return;
        boolean changed = false;
        // each demon kill counts once toward an unfinished breath training
        if (!d.trainBreathing().isEmpty() && d.trainKills() < TRAIN_KILLS) {
            d.setTraining(d.trainBreathing(), d.trainKills() + 1);
            if (d.trainKills() >= TRAIN_KILLS) {
                player.m_213846_(Component.m_237115_("message.quavovia.train_ready")
                    .m_130940_(ChatFormatting.AQUA));
            }
            changed = true;
        }
        int stage = d.sunStage();
        BossEntity boss = victim instanceof BossEntity be ? be : null;
        // At stage 1 every demon kill counts. For example, the 30th kill advances to stage 2 and
        // resets progress to 0. A Moon boss killed at stage 1 counts only as one kill.
        if (stage == 1) {
            d.setSunQuest(1, d.sunProgress() + 1);
            if (d.sunProgress() >= SUN_DEMONS) advance(player, d, 2);
            changed = true;
        } else if (stage == 2 && boss != null && boss.kind().isLowerMoon()) {
            advance(player, d, 3); changed = true;
        } else if (stage == 4 && boss != null && boss.kind().isUpperMoon()) {
            advance(player, d, 5); changed = true;
        }
        if (changed) ModNetwork.sync(player);
    }

    /** Stage 3 -> 4: the player steps onto the Old Ground. */
    public static void onVisitOldGround(ServerPlayer player) {
        ModCapabilities.get(player).ifPresent(d -> {
            if (d.isSlayer() && d.sunStage() == 3) {
                advance(player, d, 4);
                ModNetwork.sync(player);
            }
        });
    }

    /**
     * Every stage change resets sunProgress to 0.
     */
    static void advance(ServerPlayer player, SlayerData d, int stage) {
        d.setSunQuest(stage, 0);
        player.m_213846_(Component.m_237115_("message.quavovia.sun_stage" + stage)
            .m_130940_(ChatFormatting.GOLD));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(),
            SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    private QuestLogic() {}
}
