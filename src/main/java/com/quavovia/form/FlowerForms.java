package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Hand-authored Flower Breathing forms: the 2nd (Plum Shadow), 4th (Crimson Robe),
 * 5th (Peonies) and the Final (Vermilion Eye). Each form handles its own effects and hits.
 */
public final class FlowerForms {

    /** Flower palette colours (ARGB). */
    public static final int SAKURA = 0xFFFF9CC2;
    public static final int BLUSH  = 0xFFFFD6E6;
    public static final int DEEP   = 0xFFF0508A;

    private static final Breathing BR = Breathing.FLOWER;

    /** Returns false if this class has no handler for the form. */
    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        // Forms 1 and 3 are not handled here; returning false lets the caller fall back to another
        // handler. 99 matches FormDef.FINAL.
        switch (def.number()) {
            case 2 -> plumShadow(p, def, damage);
            case 4 -> crimsonRobe(p, def, damage);
            case 5 -> peonies(p, def, damage);
            case 99 -> vermilionEye(p, def, damage);
            default -> { return false; }
        }
        return true;
    }

    /* ─────────────────────── 2nd — Plum Shadow ───────────────────────
     * A series of arcs around a fixed point ahead of the player, each turned a further
     * 45°, hitting everything around that point. */
    private static void plumShadow(ServerPlayer p, FormDef def, float damage) {
        // Look and centre are captured once, so every delayed cut lands on the same spot even if
        // the player moves or turns.
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 center = p.m_20182_().m_82520_(0, 1.2, 0).m_82549_(flat.m_82490_(2.0));
        for (int k = 0; k < def.hits(); k++) {
            // A per-iteration copy, because the lambda can only capture an effectively final
            // value.
            int idx = k;
            // Cut k fires k*interval ticks after the cast, e.g. 4 hits at interval 3 fire at ticks
            // 0, 3, 6 and 9. Cut 0 runs in the current tick.
            at(k * def.interval(), () -> {
                // The player may have died between scheduling and this tick, so the cut is
                // dropped.
                if (!p.m_6084_()) return;
                ServerLevel sl = p.m_284548_();
                // Every 8 cuts make a full turn, e.g. cut 3 is turned 135°.
                float yaw = SlashFx.yawOf(flat) + idx * 45;
                /* Each cut is rotated by another 45° in yaw and roll; colours and direction alternate. */
                SlashFx.arc(sl, center, yaw, 0, idx * 45,
                        def.a() * 0.6, 0.60, 180, idx % 2 == 0 ? SAKURA : BLUSH, 14, idx % 2 == 1);
                SlashFx.petals(sl, center, 1.8, 10, 26);
                for (LivingEntity t : FormExecutor.targetsAround(p, center, def.a() * 0.75))
                    FormExecutor.hit(p, BR, t, damage);
                // Only the last cut blooms; with zero hits the loop never runs and nothing fires.
                if (idx == def.hits() - 1) SlashFx.blossom(sl, center, 1.4, 26);
                // Pitch rises 0.1 per cut, e.g. cut 4 plays at 1.6.
                chime(sl, center, 0.8f, 1.2f + idx * 0.1f);
            });
        }
    }

    /* ─────────────────────── 4th — Crimson Robe ──────────────────────
     * A forward dash hitting along its line, finished by two wide arcs at the end point. */
    private static void crimsonRobe(ServerPlayer p, FormDef def, float damage) {
        ServerLevel sl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 chest = new Vec3(0, 1.1, 0);
        // Captured before dashMove moves the player, so the trail and hit line start at the old
        // position.
        Vec3 from = p.m_20182_();
        Vec3 to = ThunderForms.dashMove(p, flat, def.a() * 0.7);
        p.f_19789_ = 0;  /* reset so the dash causes no fall damage */
        float yaw = SlashFx.yawOf(flat);

        /* The dash trail. */
        SlashFx.streak(sl, from.m_82549_(chest), to.m_82549_(chest), 0.25, SAKURA, 8);
        /* Two arcs at the end of the dash. */
        SlashFx.arc(sl, to.m_82549_(chest).m_82546_(flat.m_82490_(0.5)),
                yaw, 0, -25, def.a() * 0.6, 1.30, 95, DEEP, 15, false);
        SlashFx.arc(sl, to.m_82549_(chest).m_82546_(flat.m_82490_(0.5)),
                yaw, 0, -20, def.a() * 0.5, 0.60, 85, BLUSH, 13, false);
        // Distance actually travelled, so a short dash packs its petals closer. With dist 6 they
        // fall at 1, 3 and 5 blocks.
        double dist = to.m_82546_(from).m_82553_();
        for (int i = 0; i < 3; i++)
            SlashFx.petals(sl, from.m_82549_(flat.m_82490_(dist * (i + 0.5) / 3.0)).m_82549_(chest), 1.4, 8, 24);
        SlashFx.blossom(sl, to.m_82549_(chest).m_82549_(flat.m_82490_(1.8)), 1.3, 24);
        SlashFx.petals(sl, to.m_82549_(chest).m_82549_(flat.m_82490_(1.8)), 2.4, 18, 30);

        // The hit line runs 2 blocks past the landing point, with width def.b().
        FormExecutor.hitLine(p, BR, from.m_82549_(chest), to.m_82549_(chest).m_82549_(flat.m_82490_(2.0)), def.b(), damage);
        for (LivingEntity t : BasicAttack.arcTargets(p, to.m_82549_(chest), flat, def.a() * 0.6, 95))
            FormExecutor.hit(p, BR, t, damage * 0.5f);
        chime(sl, to, 1.0f, 1.0f);
    }

    /* ─────────────────────── 5th — Peonies ───────────────────────────
     * A rapid series of short arcs in front of the player, fanning left, centre and right,
     * each hitting in an arc ahead. */
    private static void peonies(ServerPlayer p, FormDef def, float damage) {
        for (int k = 0; k < def.hits(); k++) {
            int idx = k;
            at(k * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel sl = p.m_284548_();
                // Recomputed on every cut, unlike Plum Shadow, so the cuts follow the player's
                // current position and look.
                Vec3 flat = FormExecutor.flatLook(p);
                Vec3 chest = p.m_20182_().m_82520_(0, 1.1, 0);
                /* Cycle the yaw offset through -35°, 0°, +35° around the look direction. */
                float yaw = SlashFx.yawOf(flat) + ((idx % 3) - 1) * 35;
                // The result always lies in -90..89, e.g. cut 1 gives -17, cut 2 gives 56 and cut
                // 3 gives -51.
                float roll = ((idx * 73) % 180) - 90;  /* each cut gets its own roll */
                SlashFx.arc(sl, chest.m_82546_(flat.m_82490_(0.4)), yaw, 0, roll,
                        def.a(), 0.80, 60, idx % 2 == 0 ? SAKURA : DEEP, 10, idx % 2 == 0);
                // Petals appear on every third cut, i.e. cuts 2, 5, 8 and so on.
                if (idx % 3 == 2) SlashFx.petals(sl, chest.m_82549_(flat.m_82490_(def.a() * 0.6)), 1.6, 10, 24);
                for (LivingEntity t : BasicAttack.arcTargets(p, chest, flat, def.a(), def.b()))
                    FormExecutor.hit(p, BR, t, damage);
                if (idx == def.hits() - 1)
                    SlashFx.blossom(sl, chest.m_82549_(flat.m_82490_(def.a() * 0.6)), 1.5, 26);
                // Only even cuts chime, and the pitch rises 0.06 per index.
                if (idx % 2 == 0) chime(sl, chest, 0.6f, 1.0f + idx * 0.06f);
            });
        }
    }

    /* ──────────────────── Final — Vermilion Eye ─────────────────────
     * Buffs the caster and debuffs everything nearby for 200 ticks. Once the form's
     * cooldown has passed, the caster receives a short debuff as the price. */
    private static void vermilionEye(ServerPlayer p, FormDef def, float damage) {
        ServerLevel sl = p.m_284548_();
        Vec3 eye = p.m_146892_();

        int dur = 200;
        // Amplifier 1 is the effect's second level. The effect lasts 200 ticks, which is 10
        // seconds at 20 ticks per second.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 1, false, true, true));
        /* Debuff every target around the caster and mark it with a spark. */
        for (LivingEntity t : FormExecutor.targetsAround(p, p.m_20182_(), def.a())) {
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 0));
            SlashFx.spark(sl, t.m_20182_().m_82520_(0, t.m_20206_() + 0.3, 0), 0.6, SAKURA);
        }

        /* Visuals and sounds around the caster's eyes and body. */
        Vec3 look = p.m_20154_();
        SlashFx.spark(sl, eye.m_82549_(look.m_82490_(0.4)), 1.2, 0xFFFF3060);
        SlashFx.blossom(sl, eye.m_82549_(look.m_82490_(2.0)), 2.4, 34);
        SlashFx.petals(sl, p.m_20182_().m_82520_(0, 1.2, 0), 4.0, 40, 44);
        SlashFx.ripple(sl, p.m_20182_().m_82520_(0, 0.1, 0), 0, -90, def.a() * 0.5, 3, 0, SAKURA, 30);
        SlashFx.flash(sl, eye, 0.25, 6.0, 0xFFFF6090, 10);
        sl.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.4f);
        sl.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11739_, SoundSource.PLAYERS, 0.6f, 1.6f);

        /* The price, applied after the form's cooldown (at least one tick). */
        FormScheduler.schedule(Math.max(1, def.cooldown()), () -> {
            // The price is skipped if the caster is dead when it comes due. The sound uses the
            // player's current level, not the captured one.
            if (!p.m_6084_()) return;
            p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, true, true));
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11880_, SoundSource.PLAYERS, 0.3f, 1.6f);
        });
    }

    /* ─────────────────────────── helpers ─────────────────────────── */

    private static void at(int delay, Runnable r) {
        // A zero or negative delay runs in the caller's tick without going through the scheduler.
        if (delay <= 0) r.run();
        else FormScheduler.schedule(delay, r);
    }

    private static void chime(ServerLevel sl, Vec3 at, float volume, float pitch) {
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, pitch);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, volume * 0.6f, pitch);
        // The third layer keeps a fixed pitch whatever pitch is passed in.
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_271319_, SoundSource.PLAYERS, volume * 0.6f, 1.2f);
    }

    private FlowerForms() {}
}
