/*
 * Runs the eleven water forms for a server player and ties one of them to a shield against
 * incoming attacks. perform picks a private form method from def.number(), and each form builds
 * particles through SlashFx, moves the caster or targets, and deals damage through
 * FormExecutor.hit or hitLine. Multi-step forms pass lambdas to FormScheduler.schedule with tick
 * delays, and most of those steps first check that the player is still alive. Form 11 stores an
 * expiry game time per player UUID in the static CALM map. isCalm reads and prunes that map,
 * onAttack cancels attacks while the entry is live, and clearSession empties it.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "quavovia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WaterForms {

    // 푸른 물 색상
    public static final int SKY = 0xFF3FA0FF;      // 맑게 트인 물빛
    public static final int DEEP = 0xFF1E6FD9;     // 깊은 물빛
    public static final int PALE = 0xFFBFEFFF;     // 물거품
    public static final int SOFT = 0xFF9FD8FF;     // 잔물결·달무리

    /**
     * Passed as the breathing argument to every FormExecutor.hit and hitLine call in this class.
     */
    private static final Breathing BR = Breathing.WATER;

    /** 살갗 우물 발동 중인 플레이어 → 만료 게임시각 틱. */
    private static final Map<UUID, Long> CALM = new HashMap<>();

    /** 세션 리셋 훅. */
    public static void clearSession() {
        // Ends every player's active calm window at once, because all entries live in this one
        // static map.
        CALM.clear();
    }

    /**
     * Returns true only after one of the eleven forms has run. Any other number runs nothing and
     * returns false. The damage value reaches each form unchanged, and only form 10 scales it per
     * hit.
     */
    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        switch (def.number()) {
            case 1 -> surfaceSlash(p, def, damage);
            case 2 -> waterWheel(p, def, damage);
            case 3 -> flowingDance(p, def, damage);
            case 4 -> strikingTide(p, def, damage);
            case 5 -> blessedRain(p, def, damage);
            case 6 -> twistingWhirlpool(p, def, damage);
            case 7 -> dropRipple(p, def, damage);
            case 8 -> waterfallBasin(p, def, damage);
            case 9 -> splashingFlow(p, def, damage);
            case 10 -> constantFlux(p, def, damage);
            case 11 -> deadCalm(p, def, damage);
            default -> {
                return false;
            }
        }
        return true;
    }

    // ── 1. 물거울 횡베기 — 수평 2연 파문 + 물보라 ──────────────────────
    private static void surfaceSlash(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);
        float yaw = SlashFx.yawOf(flat);
        // One random boolean sets the sweep direction for both waves, so the two ripples always
        // sweep the same way.
        boolean rev = p.m_217043_().m_188499_();
        // Pulls the arc centre 0.6 behind the chest along the look, so the drawn arc begins behind
        // the player rather than at the blade.
        Vec3 c = chest.m_82546_(flat.m_82490_(0.6));
        // 첫 파문 — 수평 베기
        SlashFx.wave(lvl, c, yaw, 0, 0, def.a(), 1.4, def.b(), SKY, 15, rev);
        // 둘째 파문 — 살짝 위에서 추격
        SlashFx.wave(lvl, c.m_82520_(0, 0.15, 0), yaw, 0, 6, def.a() * 0.8, 0.7, def.b() * 0.9, PALE, 12, rev);
        // 끝 방향마다 물거품
        for (int s = -1; s <= 1; s += 2) {
            // Places foam at the two arc ends by rotating the look by plus and minus 0.9 × def.b()
            // and reaching out def.a().
            Vec3 end = c.m_82549_(MoonForms.rotY(flat, s * def.b() * 0.9).m_82490_(def.a()));
            SlashFx.foam(lvl, end, 1.3, 14, 0.6, 14);
        }
        splash(lvl, chest.m_82549_(flat.m_82490_(def.a() * 0.6)), def.a() * 0.5, 18);
        // Damage comes from arcTargets around the chest with the raw a/b values, apart from the
        // visual offsets above.
        for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat, def.a(), def.b())) {
            FormExecutor.hit(p, BR, e, dmg);
        }
        swish(lvl, chest, 1.0f, 1.0f);
    }

    // ── 2. 물수레 베기 — 도약 후 체공 베기 ──────────────────────────────
    private static void waterWheel(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        float yaw = SlashFx.yawOf(flat);
        // Here def.b() is a horizontal speed factor, not an arc width. The leap goes along the
        // flat look at def.b() with 0.55 upward velocity.
        p.m_20334_(flat.f_82479_ * def.b(), 0.55, flat.f_82481_ * def.b());
        // Marks the player so the new velocity is sent to the client, and resets fall distance so
        // the leap does not add fall damage.
        p.f_19864_ = true;
        p.f_19789_ = 0;
        // Uses the position at cast time, before the leap velocity has moved the player.
        Vec3 c = p.m_20182_().m_82520_(0, 1.3, 0).m_82549_(flat.m_82490_(1.8));
        SlashFx.wave(lvl, c, yaw, 0, 90, def.a(), 1.2, 180, SKY, 18, false);
        SlashFx.wave(lvl, c, yaw, 0, 90, def.a() * 0.72, 0.6, 180, PALE, 15, false);
        SlashFx.foam(lvl, c.m_82549_(flat.m_82490_(def.a())), 1.2, 12, 0.5, 14);
        for (LivingEntity e : FormExecutor.targetsAround(p, c, def.a() + 0.6)) {
            FormExecutor.hit(p, BR, e, dmg);
        }
        swish(lvl, c, 1.0f, 0.9f);
        // About nine ticks later the landing ripple is drawn at the player's position at that
        // moment. Fall distance is cleared again because the airtime since the cast has built it
        // up.
        FormScheduler.schedule(9, () -> {
            if (!p.m_6084_()) return;
            ServerLevel l = p.m_284548_();
            p.f_19789_ = 0;
            Vec3 g = p.m_20182_().m_82520_(0, 0.1, 0);
            SlashFx.ripple(l, g, 0, -90, 3.2, 3, 8, SKY, 18);
            splash(l, g.m_82520_(0, 0.4, 0), 1.5, 14);
        });
    }

    // ── 3. 유수 난무 — 사행 돌진 다단 베기 ──────────────────────────────
    private static void flowingDance(ServerPlayer p, FormDef def, float dmg) {
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 side = MoonForms.rotY(flat, 90);
        Vec3 start = p.m_20182_();
        Vec3 off = new Vec3(0, 1.0, 0);
        // Four dash steps run at delays max(1,(i-1)*2), which gives ticks 1, 2, 4 and 6.
        int hops = 4;
        for (int i = 1; i <= hops; i++) {
            final int k = i;
            FormScheduler.schedule(Math.max(1, (i - 1) * 2), () -> {
                if (!p.m_6084_()) return;
                ServerLevel l = p.m_284548_();
                Vec3 from = p.m_20182_();
                // Each hop aims at a point on a sine path measured from the fixed cast position.
                // With t = k/4 the sideways offset is +1.8, 0, −1.8 and 0, while forward progress
                // reaches the full def.a() on the last hop.
                double t = (double) k / hops;
                Vec3 target = start.m_82549_(flat.m_82490_(def.a() * t))
                        .m_82549_(side.m_82490_(Math.sin(t * Math.PI * 2) * 1.8));
                // The move is measured from the player's current position, so each hop corrects
                // any drift left by the previous one.
                Vec3 move = new Vec3(target.f_82479_ - from.f_82479_, 0, target.f_82481_ - from.f_82481_);
                // Below a squared length of 0.05 (about 0.22 blocks) the player stays put, and the
                // direction falls back to the look. This avoids normalising a near-zero vector.
                Vec3 end = move.m_82556_() < 0.05 ? from : ThunderForms.dashMove(p, move.m_82541_(), move.m_82553_());
                Vec3 dir = move.m_82556_() < 0.05 ? flat : move.m_82541_();
                float yaw = SlashFx.yawOf(dir);
                // Odd and even hops alternate roll sign, colour and sweep direction, which gives
                // the zigzag look.
                float roll = (k % 2 == 0) ? 35 : -35;
                SlashFx.wave(l, end.m_82549_(off).m_82546_(dir.m_82490_(0.8)), yaw, 0, roll, 3.0, 1.0, 80,
                        (k % 2 == 0) ? SKY : DEEP, 13, k % 2 == 0);
                SlashFx.foam(l, end.m_82549_(off).m_82549_(dir.m_82490_(1.5)), 0.9, 8, 0.4, 12);
                l.m_8767_(ParticleTypes.f_123769_, (from.f_82479_ + end.f_82479_) / 2, end.f_82480_ + 0.3,
                        (from.f_82481_ + end.f_82481_) / 2, 12, 0.6, 0.1, 0.6, 0.1);
                // Hits land within 2.4 of a point 1.2 ahead of the landing spot at chest height.
                for (LivingEntity e : FormExecutor.targetsAround(p, end.m_82549_(off).m_82549_(dir.m_82490_(1.2)), 2.4)) {
                    FormExecutor.hit(p, BR, e, dmg);
                }
                // The sound plays only on the first and last hop.
                if (k == 1 || k == hops) {
                    swish(l, end, 0.9f, 1.1f);
                }
            });
        }
    }

    // ── 4. 격파 일렁임 — 지그재그 연속 베기 ─────────────────────────────
    private static void strikingTide(ServerPlayer p, FormDef def, float dmg) {
        // Roll angles cycle through these five values by k % 5 when there are more than five hits.
        float[] rolls = {-28, 24, -12, 36, 0};
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // Hit k fires at k × def.interval() ticks. An interval of zero makes every hit fire on
            // the same tick.
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel l = p.m_284548_();
                // Look and position are read again on each hit, so the player can steer the combo
                // while it runs.
                Vec3 flat = FormExecutor.flatLook(p);
                Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);
                float yaw = SlashFx.yawOf(flat);
                // The radius grows by 5% of def.a() per hit: hit 0 uses 0.82a and hit 4 uses
                // 1.02a.
                double r = def.a() * (0.82 + 0.05 * k);
                // (k % 3 − 1) × 0.2 cycles the wave height through −0.2, 0 and +0.2.
                Vec3 c = chest.m_82546_(flat.m_82490_(0.8)).m_82520_(0, (k % 3 - 1) * 0.2, 0);
                SlashFx.wave(l, c, yaw, 0, rolls[k % rolls.length], r, 1.5, def.b(),
                        k % 2 == 0 ? SKY : DEEP, 14, k % 2 == 1);
                // Foam appears at a random angle within ±0.8 × def.b() of the look, at the current
                // radius.
                Vec3 crest = c.m_82549_(MoonForms.rotY(flat, (p.m_217043_().m_188501_() - 0.5f) * def.b() * 1.6f).m_82490_(r));
                SlashFx.foam(l, crest, 1.1, 10, 0.5, 13);
                for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat, def.a(), def.b())) {
                    FormExecutor.hit(p, BR, e, dmg);
                    // Each struck target gets a small shove along the look plus a slight lift.
                    e.m_20256_(e.m_20184_().m_82520_(flat.f_82479_ * 0.25, 0.05, flat.f_82481_ * 0.25));
                    e.f_19864_ = true;
                }
                if (k % 2 == 0) {
                    swish(l, chest, 0.8f, 0.9f + k * 0.05f);
                }
            });
        }
    }

    // ── 5. 단비 — 되돌아오는 물거품 관통 베기 ───────────────────────────
    private static void blessedRain(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 off = new Vec3(0, 1.0, 0);
        // 가장 가까운 적 방향으로 돌진
        LivingEntity target = nearest(p, def.a());
        Vec3 start = p.m_20182_();
        Vec3 aim;
        if (target != null) {
            Vec3 to = new Vec3(target.m_20185_() - start.f_82479_, 0, target.m_20189_() - start.f_82481_);
            double dist = to.m_82553_();
            // The dash stops 1.5 short of the target and only runs when the gap is over 1.8. For
            // example, a distance of 5 gives a 3.5 dash.
            if (dist > 1.8) {
                ThunderForms.dashMove(p, to.m_82541_(), dist - 1.5);
            }
            // Aims at three quarters of the target's height.
            aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.75, 0);
        } else {
            aim = start.m_82549_(off).m_82549_(flat.m_82490_(2.5));
        }
        Vec3 chest = p.m_20182_().m_82549_(off);
        Vec3 dir = aim.m_82546_(chest);
        // If the aim is almost straight above or below, the direction falls back to the flat look
        // instead of a zero horizontal vector.
        Vec3 fd = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82556_() < 1.0e-4 ? flat
                : new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
        float yaw = SlashFx.yawOf(fd);
        // 물거품 베기 궤적
        SlashFx.wave(lvl, chest.m_82546_(fd.m_82490_(0.4)).m_82520_(0, 0.3, 0), yaw, 0, -18, 2.6, 0.55, 70,
                SOFT, 20, false);
        SlashFx.foam(lvl, aim, 0.7, 8, 1.0, 16);
        // 적 머리 위로 되돌아오는 비
        Vec3 g = target != null ? target.m_20182_() : start.m_82549_(flat.m_82490_(2.5));
        for (int i = 0; i < 4; i++) {
            final int k = i;
            // Four rain bursts at ticks 2, 5, 8 and 11. These steps do not check whether the
            // player is alive.
            FormScheduler.schedule(2 + i * 3, () -> {
                ServerLevel l = p.m_284548_();
                l.m_8767_(ParticleTypes.f_123804_, g.f_82479_, g.f_82480_ + 3.2, g.f_82481_, 26, 1.6, 0.2, 1.6, 0.0);
                l.m_8767_(new DustParticleOptions(new Vector3f(0.75f, 0.92f, 1f), 0.8f),
                        g.f_82479_, g.f_82480_ + 2.5, g.f_82481_, 8, 1.4, 0.8, 1.4, 0.0);
                // The ground ripple appears only on bursts 0 and 2.
                if (k % 2 == 0) {
                    SlashFx.ripple(l, g.m_82520_(0, 0.08, 0), 0, -90, 2.2, 2, 0, SOFT, 22);
                }
            });
        }
        // With a target only that one entity is hit, and slowness (amplifier 1, 60 ticks) is added
        // only if it survived. Without a target a line from the chest is hit, using def.b() as its
        // width.
        if (target != null) {
            FormExecutor.hit(p, BR, target, dmg);
            if (target.m_6084_()) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            }
        } else {
            FormExecutor.hitLine(p, BR, chest, aim, def.b(), dmg);
        }
        lvl.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.6f, 1.4f);
        lvl.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_12541_, SoundSource.PLAYERS, 0.5f, 1.3f);
    }

    // ── 6. 회오리 빗살 — 소용돌이 중심으로 빨아들이는 다단 베기 ─────────
    private static void twistingWhirlpool(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        // 발치 소용돌이 (시전 전 선연출)
        SlashFx.ripple(lvl, p.m_20182_().m_82520_(0, 0.08, 0), 0, -90, def.a() + 1.2, 4, 0, DEEP, 26);
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel l = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 0.9, 0);
                // Each hit turns 47 degrees further from the player's current yaw, so the slashes
                // spiral around the player.
                float yaw = p.m_146908_() + k * 47;
                double r = def.a() * (0.88 + 0.05 * k);
                SlashFx.wave(l, c.m_82520_(0, -0.4, 0), yaw, 0, 10, r, 1.2, 180, SKY, 13, k % 2 == 0);
                SlashFx.wave(l, c.m_82520_(0, 0.7, 0), yaw + 90, 0, -14, r * 0.75, 0.9, 180,
                        k % 2 == 0 ? DEEP : PALE, 12, k % 2 == 0);
                // The foam burst marks only the final hit.
                if (k == def.hits() - 1) {
                    SlashFx.foam(l, c.m_82520_(0, 1.0, 0), 2.4, 20, 1.2, 16);
                }
                l.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_, c.f_82481_, 24, r * 0.5, 0.4, r * 0.5, 0.2);
                for (LivingEntity e : FormExecutor.targetsAround(p, c, def.a())) {
                    FormExecutor.hit(p, BR, e, dmg);
                    // Targets are pulled 0.3 toward the chest-height centre and lifted 0.12, which
                    // draws them back into the next hit's radius.
                    Vec3 pull = c.m_82546_(e.m_20182_()).m_82541_().m_82490_(0.3);
                    e.m_20256_(e.m_20184_().m_82520_(pull.f_82479_, 0.12, pull.f_82481_));
                    e.f_19864_ = true;
                }
                swish(l, c, 0.8f, 0.8f + k * 0.1f);
            });
        }
    }

    // ── 7. 물방울 파문 — 짧은 도약 후 관통 일격 ─────────────────────────
    private static void dropRipple(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 look = p.m_20154_();
        Vec3 off = new Vec3(0, 1.3, 0);
        Vec3 start = p.m_20182_();
        // Dashes half of def.a() along the flat look. The tip then extends 2.6 along the full
        // look, pitch included, from the end point.
        Vec3 end = ThunderForms.dashMove(p, flat, def.a() * 0.5);
        Vec3 tip = end.m_82549_(off).m_82549_(look.m_82490_(2.6));
        SlashFx.streak(lvl, start.m_82549_(off), tip, 0.32, SKY, 9);
        SlashFx.streak(lvl, start.m_82549_(off), tip, 0.12, PALE, 7);
        SlashFx.ripple(lvl, tip, p.m_146908_(), p.m_146909_(), 2.6, 3, 0, SKY, 20);
        SlashFx.ripple(lvl, tip.m_82549_(look.m_82490_(1.2)), p.m_146908_(), p.m_146909_(), 1.4, 2, 0, PALE, 16);
        SlashFx.foam(lvl, tip, 0.8, 10, 0.3, 12);
        SlashFx.spark(lvl, tip, 1.0, PALE);
        // The damage line runs from the start, not the end, to 0.8 past the tip. Entities passed
        // during the dash are therefore inside it.
        FormExecutor.hitLine(p, BR, start.m_82549_(off), tip.m_82549_(look.m_82490_(0.8)), def.b(), dmg);
        lvl.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_12520_, SoundSource.PLAYERS, 0.9f, 1.4f);
        lvl.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_144128_, SoundSource.PLAYERS, 1.2f, 0.8f);
    }

    // ── 8. 폭포수 바라 — 상승 후 급강하 폭격 베기 ───────────────────────
    private static void waterfallBasin(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        // Launches mostly upward (0.95), with a little forward drift.
        p.m_20334_(flat.f_82479_ * 0.35, 0.95, flat.f_82481_ * 0.35);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        swish(lvl, p.m_20182_(), 0.7f, 0.7f);
        // About seven ticks later, near the top of the rise, the player is driven down at −1.6.
        FormScheduler.schedule(7, () -> {
            if (!p.m_6084_()) return;
            ServerLevel l = p.m_284548_();
            Vec3 fl = FormExecutor.flatLook(p);
            float yaw = SlashFx.yawOf(fl);
            // The impact point is the ground found below a spot def.b() ahead. It is fixed now,
            // even if the player lands elsewhere.
            Vec3 g = WaterForms.groundBelow(l, p.m_20182_().m_82549_(fl.m_82490_(def.b())));
            Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);
            p.m_20334_(fl.f_82479_ * 0.1, -1.6, fl.f_82481_ * 0.1);
            p.f_19864_ = true;
            p.f_19789_ = 0;
            // 낙하 중 발치 가로 폭포 빔
            SlashFx.wave(l, chest, yaw, 0, 90, chest.f_82480_ - g.f_82480_ + 1.5, 1.5, 75, SKY, 16, true);
            Vec3 side = MoonForms.rotY(fl, 90);
            // Five streaks for i = −2 to 2. Tops are spaced 0.6 apart and drop 0.6 per step
            // outward, bottoms are spaced 0.45 apart, and widths shrink to 0.30 and 0.25.
            for (int i = -2; i <= 2; i++) {
                Vec3 top = g.m_82549_(side.m_82490_(i * 0.6)).m_82520_(0, 6.5 - Math.abs(i) * 0.6, 0);
                SlashFx.streak(l, top, g.m_82549_(side.m_82490_(i * 0.45)), 0.35 - Math.abs(i) * 0.05,
                        i == 0 ? PALE : SKY, 12);
            }
            // The impact runs two ticks after the slam at the fixed point g, without an alive
            // check. Fall distance is cleared once more just before landing.
            FormScheduler.schedule(2, () -> {
                ServerLevel lv = p.m_284548_();
                p.f_19789_ = 0;
                // 착지 충격 파문 + 물기둥
                SlashFx.ripple(lv, g.m_82520_(0, 0.1, 0), 0, -90, def.a(), 4, 12, SKY, 20);
                SlashFx.foam(lv, g.m_82520_(0, 0.5, 0), 2.6, 30, 1.4, 18);
                SlashFx.flash(lv, g, 0.18, 10, PALE, 6);
                splash(lv, g.m_82520_(0, 0.5, 0), 2.2, 30);
                for (LivingEntity e : FormExecutor.targetsAround(p, g.m_82520_(0, 0.8, 0), def.a())) {
                    FormExecutor.hit(p, BR, e, dmg);
                    // Targets in the impact radius are launched 0.55 upward.
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.55, 0));
                    e.f_19864_ = true;
                }
                lv.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.2f, 0.7f);
                lv.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.35f, 1.6f);
            });
        });
    }

    // ── 9. 사방 물보라 — 적 사이를 연쇄 도약하는 다단 베기 ───────────────
    private static void splashingFlow(ServerPlayer p, FormDef def, float dmg) {
        Vec3 center = p.m_20182_();
        // Shared across all hops, so each enemy is chosen as a hop destination at most once.
        Set<UUID> visited = new HashSet<>();
        int hops = 5;
        for (int i = 0; i < hops; i++) {
            final int k = i;
            // Five hops at delays max(1, i*2): ticks 1, 2, 4, 6 and 8.
            FormScheduler.schedule(Math.max(1, i * 2), () -> {
                if (!p.m_6084_()) return;
                ServerLevel l = p.m_284548_();
                Vec3 from = p.m_20182_();
                // The search is centred on the fixed cast position. Among the unvisited targets it
                // takes the one closest to the player's current position.
                LivingEntity t = l.m_6443_(LivingEntity.class,
                                new AABB(center, center).m_82400_(def.a()),
                                e -> FormExecutor.isValidTarget(p, e) && !visited.contains(e.m_20148_()))
                        .stream()
                        .min(Comparator.comparingDouble(e -> e.m_20238_(from)))
                        .orElse(null);
                Vec3 dest;
                if (t != null) {
                    visited.add(t.m_20148_());
                    Vec3 to = new Vec3(t.m_20185_() - from.f_82479_, 0, t.m_20189_() - from.f_82481_);
                    Vec3 dir = to.m_82556_() < 1.0e-4 ? FormExecutor.flatLook(p) : to.m_82541_();
                    // The player lands 1.4 beside the target, turned ±40 degrees by hop parity,
                    // rather than on top of it.
                    dest = t.m_20182_().m_82549_(MoonForms.rotY(dir, k % 2 == 0 ? 40 : -40).m_82490_(1.4));
                } else {
                    // With no target left, the player hops to a circle of radius 0.45 × def.a()
                    // around the cast spot. k × 144 degrees gives 0, 144, 288, 72 and 216, which
                    // is a star pattern relative to the current look.
                    dest = center.m_82549_(MoonForms.rotY(FormExecutor.flatLook(p), k * 144).m_82490_(def.a() * 0.45));
                }
                Vec3 move = new Vec3(dest.f_82479_ - from.f_82479_, 0, dest.f_82481_ - from.f_82481_);
                Vec3 end = move.m_82556_() < 0.05 ? from : ThunderForms.dashMove(p, move.m_82541_(), move.m_82553_());
                Vec3 dir = move.m_82556_() < 0.05 ? FormExecutor.flatLook(p) : move.m_82541_();
                // 착지 물보라 베기
                Vec3 off = new Vec3(0, 1.0, 0);
                SlashFx.wave(l, end.m_82549_(off).m_82546_(dir.m_82490_(1.6)), SlashFx.yawOf(dir), 0, k % 2 == 0 ? 25 : -25,
                        2.6, 0.9, 70, k % 2 == 0 ? SKY : PALE, 11, k % 2 == 0);
                SlashFx.ripple(l, end.m_82520_(0, 0.08, 0), 0, -90, 1.6, 2, 0, SKY, 12);
                SlashFx.foam(l, end.m_82549_(off), 0.9, 8, 0.6, 11);
                l.m_8767_(ParticleTypes.f_123769_, (from.f_82479_ + end.f_82479_) / 2, end.f_82480_ + 0.4,
                        (from.f_82481_ + end.f_82481_) / 2, 16, 0.8, 0.2, 0.8, 0.15);
                p.f_19789_ = 0;
                // 도약 구간 스침 (베기 폭만큼 옆으로)
                AABB box = new AABB(from.m_82549_(off), end.m_82549_(off)).m_82400_(def.b() + 1.0);
                for (LivingEntity e : l.m_6443_(LivingEntity.class, box,
                        e -> FormExecutor.isValidTarget(p, e))) {
                    // Only entities within def.b() + 2.2 of the player after the dash are hit, so
                    // targets near the start of a long hop can be skipped.
                    if (e.m_20270_(p) <= def.b() + 2.2) {
                        FormExecutor.hit(p, BR, e, dmg);
                    }
                }
                swish(l, end, 0.7f, 1.1f + k * 0.06f);
            });
        }
    }

    // ── 10. 격류 갈무리 — 굽이굽이 추격하는 연격 광역기 ──────────────
    private static void constantFlux(ServerPlayer p, FormDef def, float dmg) {
        ServerLevel lvl = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 chest = p.m_20182_().m_82520_(0, 1.2, 0);
        // 뒤에서 날아오르는 격류
        Vec3 from = chest.m_82546_(flat.m_82490_(3.0)).m_82520_(0, 0.4, 0);
        // The dragon trail runs from 3 behind the chest to def.a() + 3.5 ahead, both slightly
        // raised.
        Vec3 to = chest.m_82549_(flat.m_82490_(def.a() + 3.5)).m_82520_(0, 0.6, 0);
        SlashFx.dragon(lvl, from, to, 0.8, 1.5, 1.4, 0, p.m_217043_().m_188499_(), true, SKY, 44);
        SlashFx.flash(lvl, chest, 0.15, 12, SKY, 6);
        lvl.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 0.45f, 1.5f);
        lvl.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.0f, 0.8f);
        int hits = def.hits();
        for (int i = 0; i < hits; i++) {
            final int k = i;
            // Hit k fires at k × def.interval(). Hits after the first dash def.a()/hits along the
            // cast direction, covering a × (hits − 1)/hits in total. For example, hits 5 and a 10
            // give four dashes of 2.
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel l = p.m_284548_();
                if (k > 0) {
                    ThunderForms.dashMove(p, flat, def.a() / hits);
                }
                Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);
                // The radius widens 0.3 per hit, from 2.6.
                double r = 2.6 + 0.3 * k;
                SlashFx.wave(l, c, p.m_146908_() + k * 60, 0, k % 2 == 0 ? 14 : -14, r, 1.1, 180,
                        k % 2 == 0 ? SKY : DEEP, 12, k % 2 == 0);
                l.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_, c.f_82481_, 20, r * 0.5, 0.4, r * 0.5, 0.2);
                // Damage rises 15% per hit. With five hits the last deals 1.6 × dmg.
                float d = dmg * (1.0f + 0.15f * k);
                // The hit area sits 0.8 ahead along the cast direction, not the current look.
                for (LivingEntity e : FormExecutor.targetsAround(p, c.m_82549_(flat.m_82490_(0.8)), r)) {
                    FormExecutor.hit(p, BR, e, d);
                }
                swish(l, c, 0.8f, 0.85f + k * 0.07f);
                if (k == hits - 1) {
                    // 마무리는 머리 위로 솟구친 물기둥
                    Vec3 head = c.m_82549_(flat.m_82490_(3.0)).m_82520_(0, 2.5, 0);
                    SlashFx.foam(l, head, 2.8, 32, 1.0, 20);
                    SlashFx.ripple(l, p.m_20182_().m_82520_(0, 0.1, 0), 0, -90, 4.5, 3, 10, SKY, 20);
                    l.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11893_, SoundSource.PLAYERS, 0.8f, 1.3f);
                }
            });
        }
    }

    // ── 11. 살갗 우물 — 투사체 소거·밀쳐내기 다단 광역기 ────
    private static void deadCalm(ServerPlayer p, FormDef def, float dmg) {
        // The window length in ticks is hits × interval. For example, 6 hits at 5 ticks give 30
        // ticks, and the last pulse at tick 25 falls inside it.
        int duration = def.hits() * def.interval();
        // Stores the absolute expiry game time. A second cast overwrites the earlier entry for the
        // same player.
        CALM.put(p.m_20148_(), p.m_9236_().m_46467_() + duration);
        // 지속 동안 시전자 자신은 느려진다
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 2, false, false, true));
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel l = p.m_284548_();
                Vec3 g = p.m_20182_().m_82520_(0, 0.06, 0);
                // Ripple and dust appear only on even pulses.
                if (k % 2 == 0) {
                    SlashFx.ripple(l, g, 0, -90, def.a(), 4, 0, PALE, 30);
                    l.m_8767_(new DustParticleOptions(new Vector3f(0.7f, 0.9f, 1f), 1.0f),
                            g.f_82479_, g.f_82480_ + 0.1, g.f_82481_, 16, def.a() * 0.5, 0.02, def.a() * 0.5, 0.0);
                }
                // 범위 안의 남이 쏜 투사체는 물거품과 함께 사라진다
                for (Projectile pr : l.m_6443_(Projectile.class,
                        new AABB(g, g).m_82400_(def.a()), x -> x.m_19749_() != p)) {
                    SlashFx.foam(l, pr.m_20182_(), 0.6, 6, 0.5, 10);
                    pr.m_146870_();
                }
                for (LivingEntity e : FormExecutor.targetsAround(p, g.m_82520_(0, 0.9, 0), def.a())) {
                    SlashFx.ripple(l, e.m_20182_().m_82520_(0, 0.05, 0), 0, -90, 1.7, 1, 7, SKY, 14);
                    FormExecutor.hit(p, BR, e, dmg);
                    // The push is horizontal away from the player, falling back to the look when
                    // the target is directly above or below.
                    Vec3 away = e.m_20182_().m_82546_(p.m_20182_());
                    away = new Vec3(away.f_82479_, 0, away.f_82481_).m_82556_() < 1.0e-4 ? FormExecutor.flatLook(p)
                            : new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
                    // Adds 0.45 outward and 0.3 upward to the target's current velocity.
                    e.m_20256_(e.m_20184_().m_82520_(away.f_82479_ * 0.45, 0.3, away.f_82481_ * 0.45));
                    e.f_19864_ = true;
                }
                if (k == 0) {
                    l.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.6f);
                }
            });
        }
    }

    /** 살갗 우물 지속 중인지 — 만료된 항목은 지운다. */
    public static boolean isCalm(Entity e) {
        // Expired entries are removed lazily, here, instead of by a timer. A missing entry means
        // not calm.
        Long until = CALM.get(e.m_20148_());
        if (until == null) return false;
        // Uses the entity's own level time. The comparison is >=, so the expiry tick itself
        // already counts as ended.
        if (e.m_9236_().m_46467_() >= until) {
            CALM.remove(e.m_20148_());
            return false;
        }
        return true;
    }

    public static void endCalm(Entity e) {
        // Removes the entry at once, so isCalm returns false before the stored expiry.
        CALM.remove(e.m_20148_());
    }

    // ── 살갗 우물 지속 중 받는 피해 취소 ────
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side events are ignored before isCalm runs, so only the server prunes and reads
        // the map.
        if (victim.m_9236_().f_46443_ || !isCalm(victim)) {
            return;
        }
        // Damage sources carrying this tag are let through even while calm.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        // Cancels the attack outright, so no damage is applied for this event.
        event.setCanceled(true);
        // Feedback is throttled to ticks where the victim's tick count is divisible by 3, which
        // limits effect spam from rapid hits.
        if (victim.m_9236_() instanceof ServerLevel l && victim.f_19797_ % 3 == 0) {
            Vec3 c = victim.m_20182_().m_82520_(0, 1.0, 0);
            Entity src = event.getSource().m_7639_();
            // The ripple faces the attacking entity when there is one, and otherwise the victim's
            // own yaw.
            float yaw = src != null ? SlashFx.yawOf(src.m_20182_().m_82546_(victim.m_20182_())) : victim.m_146908_();
            SlashFx.ripple(l, c, yaw, 0, 1.4, 2, 0, PALE, 10);
            l.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12277_, SoundSource.PLAYERS, 0.6f, 1.5f);
        }
    }

    // ── 유틸 ───────────────────────────────────────────────────────────

    private static LivingEntity nearest(ServerPlayer p, double range) {
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 pos = p.m_20182_();
        // The dot product of the normalised offset with the flat look must exceed 0.2, which keeps
        // targets roughly within 78 degrees of straight ahead. The offset includes height, so
        // targets far above or below score lower.
        List<LivingEntity> list = p.m_9236_().m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(range),
                e -> FormExecutor.isValidTarget(p, e)
                        && e.m_20182_().m_82546_(pos).m_82541_().m_82526_(flat) > 0.2);
        // Returns the nearest by squared distance, or null if nothing qualifies.
        return list.stream().min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
    }

    /** 발밑으로 최대 8칸까지 내려가며 빈 공간 아래의 지면 높이를 찾는다. */
    private static Vec3 groundBelow(ServerLevel level, Vec3 at) {
        // Steps down while the block below is air, at most 8 times, and stops on the first solid
        // step. Example: starting at y 70.4 over ground at block 66 it checks 69, 68 and 67, then
        // stops and returns y 67 with the original x and z. If all eight steps are air, the result
        // is simply 8 lower.
        BlockPos.MutableBlockPos bp = BlockPos.m_274446_(at).m_122032_();
        for (int i = 0; i < 8; i++) {
            if (!level.m_8055_(bp.m_7495_()).m_60795_()) break;
            bp.m_122184_(0, -1, 0);
        }
        return new Vec3(at.f_82479_, bp.m_123342_(), at.f_82481_);
    }

    private static void splash(ServerLevel lvl, Vec3 c, double radius, int count) {
        // Three bursts with counts count, count/2 and count/3 under integer division; for example,
        // 14 gives 14, 7 and 4. Horizontal spread is 0.5 × radius for the first burst and 0.4 ×
        // radius for the other two.
        lvl.m_8767_(ParticleTypes.f_123769_, c.f_82479_, c.f_82480_, c.f_82481_, count, radius * 0.5, 0.3, radius * 0.5, 0.2);
        lvl.m_8767_(ParticleTypes.f_123804_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, count / 2, radius * 0.4, 0.4, radius * 0.4, 0.0);
        lvl.m_8767_(new DustParticleOptions(new Vector3f(0.85f, 0.96f, 1f), 1.1f),
                c.f_82479_, c.f_82480_, c.f_82481_, count / 3, radius * 0.4, 0.3, radius * 0.4, 0.0);
    }

    private static void swish(ServerLevel lvl, Vec3 at, float volume, float pitch) {
        // Plays two sounds at the same volume and pitch at one point.
        lvl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, pitch);
        lvl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11707_, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private WaterForms() {
    }
}
