/*
 * Carries out the pot blood-art basic attack and six numbered skills. perform maps numbers 1 to 6
 * to private methods and returns false for any other number; basic is called on its own and
 * reports how many it hit. Each skill works out positions from the caster (chest height, a
 * sideways vector, an aim point), draws visuals with SlashFx, finds targets with
 * DemonArtExecutor's inLine, inCone and around queries, and damages them through hit. Later waves
 * go onto FormScheduler as tick delays, and every queued task that deals damage first checks that
 * the caster is still alive. Some skills keep a per-cast UUID set so that an entity is caught or
 * poisoned only by its first hit.
 */
package com.quavovia.demon;

import com.quavovia.form.FormScheduler;
import com.quavovia.form.ThunderForms;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 血鬼術 · 壺.
 *  ─ 基本攻撃: 身旁一條金魚朝前方射針, 直線上的敵人受傷並短暫緩速.
 *  1 needleFishKill: 兩側各一條金魚朝指向方向射針, 0.4 秒後再射一輪.
 *  2 waterPrison:    水球困住最近的敵人 (或指向位置), 之後 5 次定住並持續傷害, 玩家失去氧氣.
 *  3 octopusHell:    指向位置伸出觸手, 範圍傷害並緩速, 之後兩次拉向中心.
 *  4 trueForm:       強化自身 30 秒.
 *  5 glidingFish:    魚群滑向指向位置, 沿路與終點範圍傷害, 首次命中附加中毒.
 *  6 killerScales:   朝最近敵人左右交錯衝刺 4 次.
 */
public final class GyokkoArts {

    /**
     * Every hit in this class is dealt under this art.
     */
    private static final BloodArt ART = BloodArt.POT;

    /** 招式 4 強化持續 (30 秒). */
    public static final int TRUE_FORM_TICKS = 600;

    /** @return 是否有對應編號的招式. */
    public static boolean perform(ServerPlayer player, DemonSkill skill, float damage) {
        // An unknown number returns false and nothing happens.
        switch (skill.number()) {
            case 1 -> needleFishKill(player, skill, damage);
            case 2 -> waterPrison(player, skill, damage);
            case 3 -> octopusHell(player, skill, damage);
            case 4 -> trueForm(player);
            case 5 -> glidingFish(player, skill, damage);
            case 6 -> killerScales(player, skill, damage);
            default -> { return false; }
        }
        return true;
    }

    /* ─────────────────────────── 基本攻撃 ─────────────────────────── */

    /** 玩家胸口座標. */
    private static Vec3 chest(ServerPlayer player) { return player.m_20182_().m_82520_(0, 1.2, 0); }

    /** 垂直於前方的水平橫向向量. */
    private static Vec3 side(ServerPlayer player) {
        // The flat look turns 90 degrees about the vertical axis, (x, z) to (-z, x); for example,
        // a look of (0, 0, 1) gives (-1, 0, 0).
        Vec3 flat = DemonArtExecutor.flatLook(player);
        return new Vec3(-flat.f_82481_, 0, flat.f_82479_);
    }

    /** 緩速 II. */
    private static void paralyze(LivingEntity e, int ticks) {
        // The amplifier is zero-based, so 1 gives slowness II.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1, false, true, true));
    }

    /** 基本攻撃 — 身旁一條金魚朝前方 7 格射針.
     *  @return 這次實際打到的敵人數.  */
    public static int basic(ServerPlayer player, float damage) {
        ServerLevel sl = player.m_284548_();
        Vec3 chestPos = chest(player);
        Vec3 look = DemonArtExecutor.aimLook(player);
        // The fish sits 0.7 to the side along side() and 0.35 above the chest.
        Vec3 fish = chestPos.m_82549_(side(player).m_82490_(0.7)).m_82520_(0, 0.35, 0);

        SlashFx.goldfish(sl, fish, player.m_146908_(), 0.55, 12);
        // The needle line runs 7 blocks from the chest along the aim look, and targets are taken
        // within 0.8 of it.
        Vec3 to = chestPos.m_82549_(look.m_82490_(7.0));
        SlashFx.needles(sl, fish, to, 0.05, 6, 10);

        int hits = 0;
        // hits counts the entities that inLine returned; it is 0 when the line is empty.
        for (LivingEntity e : DemonArtExecutor.inLine(player, chestPos, to, 0.8)) {
            DemonArtExecutor.hit(player, ART, e, damage);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0)); // 緩速 1.5 秒
            hits++;
        }
        sl.m_6263_(null, fish.f_82479_, fish.f_82480_, fish.f_82481_,
                SoundEvents.f_12290_, SoundSource.PLAYERS, 0.6f, 1.6f);
        return hits;
    }

    /* ─────────────────────────── 1 needleFishKill ─────────────────────────── */

    private static void needleFishKill(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel sl = player.m_284548_();
        Vec3 chestPos = chest(player);
        Vec3 look = DemonArtExecutor.aimLook(player);
        Vec3 sideDir = side(player);
        // The end point is fixed here, and both volleys reuse chestPos and to. The second volley
        // therefore strikes the first line even if the caster has moved.
        Vec3 to = chestPos.m_82549_(look.m_82490_(skill.a())); // 鎖定方向

        // The two fish are placed 1.3 to each side of the chest and 0.6 above it.
        Vec3[] fish = {
                chestPos.m_82549_(sideDir.m_82490_(1.3)).m_82520_(0, 0.6, 0),
                chestPos.m_82546_(sideDir.m_82490_(1.3)).m_82520_(0, 0.6, 0),
        };
        for (Vec3 p : fish) SlashFx.goldfish(sl, p, player.m_146908_(), 0.9, 26);

        // volley only draws needles and plays sounds; the damage is dealt in the loops after it.
        Runnable volley = () -> {
            ServerLevel lv = player.m_284548_();
            for (Vec3 p : fish) SlashFx.needles(lv, p, to, 0.10, 28, 14);
            lv.m_6263_(null, chestPos.f_82479_, chestPos.f_82480_, chestPos.f_82481_,
                    SoundEvents.f_12290_, SoundSource.PLAYERS, 1.0f, 1.3f);
            lv.m_6263_(null, chestPos.f_82479_, chestPos.f_82480_, chestPos.f_82481_,
                    SoundEvents.f_11687_, SoundSource.PLAYERS, 0.8f, 1.8f);
        };
        volley.run();
        // The first volley does full damage along a line of width skill.b.
        for (LivingEntity e : DemonArtExecutor.inLine(player, chestPos, to, skill.b())) {
            DemonArtExecutor.hit(player, ART, e, damage);
            paralyze(e, 80); // 緩速 4 秒
        }
        // The second volley comes 8 ticks later on the same line at 60% damage, so an entity still
        // on the line is hit twice and its 4-second slowness starts over.
        FormScheduler.schedule(8, () -> { // 0.4 秒後再射一輪
            if (!player.m_6084_()) return;
            volley.run();
            for (LivingEntity e : DemonArtExecutor.inLine(player, chestPos, to, skill.b())) {
                DemonArtExecutor.hit(player, ART, e, damage * 0.6f);
                paralyze(e, 80);
            }
        });
    }

    /* ─────────────────────────── 2 waterPrison ─────────────────────────── */

    private static void waterPrison(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel sl = player.m_284548_();
        // The prey is the closest entity found by inCone with skill.a and 30.0. With no prey, the
        // orb goes to the aim point at range skill.a.
        LivingEntity prey = DemonArtExecutor.inCone(player, chest(player), skill.a(), 30.0).stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
        Vec3 aim = prey != null ? prey.m_20182_() : DemonArtExecutor.aimPoint(player, skill.a());
        // The orb centre is 1.0 above the prey's feet or above the aim point.
        Vec3 orb = aim.m_82520_(0, 1.0, 0); // 水球中心

        SlashFx.waterOrb(sl, orb, skill.b(), 64);
        sl.m_6263_(null, orb.f_82479_, orb.f_82480_, orb.f_82481_,
                SoundEvents.f_11778_, SoundSource.PLAYERS, 1.2f, 0.6f);
        sl.m_6263_(null, orb.f_82479_, orb.f_82480_, orb.f_82481_,
                SoundEvents.f_12278_, SoundSource.PLAYERS, 0.8f, 0.8f);

        // Only entities within skill.b + 0.4 of the orb at cast time are caught. Later pulses
        // search skill.b + 0.6, so a caught entity that drifts a little is still held, while
        // entities that arrive later are ignored.
        Set<UUID> caught = new HashSet<>();
        for (LivingEntity e : DemonArtExecutor.around(player, orb, skill.b() + 0.4)) {
            caught.add(e.m_20148_());
            DemonArtExecutor.hit(player, ART, e, damage);
            // 強力緩速 3 秒
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 6, false, true, true));
        }
        // 每 0.5 秒共 5 次: 被困住的敵人定在原地並受傷
        for (int i = 1; i <= 5; i++) {
            // The pulses run at 10, 20, 30, 40 and 50 ticks.
            FormScheduler.schedule(i * 10, () -> {
                if (!player.m_6084_()) return;
                ServerLevel lv = player.m_284548_();
                for (LivingEntity e : DemonArtExecutor.around(player, orb, skill.b() + 0.6)) {
                    if (!caught.contains(e.m_20148_())) continue;
                    // Each pulse sets the entity's motion to zero.
                    e.m_20334_(0, 0, 0); // 停在原地
                    e.f_19864_ = true;
                    e.f_19802_ = 0;
                    // 至少 1 點傷害; 玩家另外失去氧氣
                    e.m_6469_(lv.m_269111_().m_269063_(), Math.max(1.0f, damage * 0.20f));
                    // A player's air drops by 60 per pulse and never goes below -19.
                    if (e instanceof Player pl) pl.m_20301_(Math.max(-19, pl.m_20146_() - 60));
                }
                lv.m_8767_(ParticleTypes.f_123795_, orb.f_82479_, orb.f_82480_, orb.f_82481_,
                        12, skill.b() * 0.4, skill.b() * 0.4, skill.b() * 0.4, 0.05);
            });
        }
        // The closing sound plays at tick 56, after the last pulse, whether or not the caster is
        // alive.
        FormScheduler.schedule(56, () -> player.m_284548_().m_6263_(null,
                orb.f_82479_, orb.f_82480_, orb.f_82481_,
                SoundEvents.f_11917_, SoundSource.PLAYERS, 1.0f, 0.9f));
    }

    /* ─────────────────────────── 3 octopusHell ─────────────────────────── */

    private static void octopusHell(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel sl = player.m_284548_();
        Vec3 aim = DemonArtExecutor.aimPoint(player, skill.a());
        double radius = skill.b();
        RandomSource rnd = player.m_217043_();

        // The seven angles are spaced 2π/7 apart, plus a random offset scaled by 0.4. Bases sit at
        // 0.9 × radius. Tips are turned 2.2 rad further, at 0.35 × radius, and stand between 2.2
        // and 3.8 high.
        for (int i = 0; i < 7; i++) { // 七條觸手從地面伸起
            double a = Math.PI * 2 * i / 7 + rnd.m_188500_() * 0.4;
            Vec3 base = aim.m_82520_(Math.cos(a) * radius * 0.9, 0, Math.sin(a) * radius * 0.9);
            Vec3 tip = aim.m_82520_(Math.cos(a + 2.2) * radius * 0.35, 2.2 + rnd.m_188500_() * 1.6,
                    Math.sin(a + 2.2) * radius * 0.35);
            SlashFx.tentacle(sl, base, tip, 0.55 + rnd.m_188500_() * 0.2, 1.2, 46);
        }
        // The large tentacle starts one radius back from the aim point, against the flat look, and
        // reaches 4.8 above the centre.
        SlashFx.tentacle(sl, aim.m_82546_(DemonArtExecutor.flatLook(player).m_82490_(radius)),
                aim.m_82520_(0, 4.8, 0), 0.95, 1.6, 50); // 一條大觸手伸到中心上方
        // The first hit uses the sphere 0.9 above the aim point and adds slowness VI (amplifier 5)
        // for 60 ticks.
        for (LivingEntity e : DemonArtExecutor.around(player, aim.m_82520_(0, 0.9, 0), radius)) {
            DemonArtExecutor.hit(player, ART, e, damage);
            // 強力緩速 3 秒
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 5, false, true, true));
        }
        sl.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                SoundEvents.f_12441_, SoundSource.PLAYERS, 1.4f, 0.5f);
        sl.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                SoundEvents.f_12388_, SoundSource.PLAYERS, 1.2f, 0.5f);

        // 之後兩次觸手纏緊, 把敵人拉向中心
        for (int k = 1; k <= 2; k++) {
            // step is a copy of k so the lambda can capture it. The squeezes come at 11 and 22
            // ticks, with the radius grown by 0.5 and 60% damage each.
            int step = k;
            FormScheduler.schedule(k * 11, () -> {
                if (!player.m_6084_()) return;
                ServerLevel lv = player.m_284548_();
                for (LivingEntity e : DemonArtExecutor.around(player, aim.m_82520_(0, 0.9, 0), radius + 0.5)) {
                    DemonArtExecutor.hit(player, ART, e, damage * 0.6f);
                    Vec3 pull = aim.m_82546_(e.m_20182_());
                    // Only the horizontal part is kept, so the pull never lifts an entity or
                    // presses it down.
                    pull = new Vec3(pull.f_82479_, 0, pull.f_82481_);
                    // A squared length of 0.01 means 0.1 blocks, and entities closer than this are
                    // not pulled, which avoids normalizing a near-zero vector. For example, an
                    // entity 3 east of the centre gets (-0.35, 0, 0) added to its velocity.
                    if (pull.m_82556_() > 0.01) e.m_20256_(e.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.35)));
                    e.f_19864_ = true;
                }
                lv.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                        SoundEvents.f_12388_, SoundSource.PLAYERS, 1.0f, 0.4f + step * 0.1f);
            });
        }
    }

    /* ─────────────────────────── 4 trueForm ─────────────────────────── */

    /** 給玩家自身三種強化效果, 持續 TRUE_FORM_TICKS. */
    private static void trueForm(ServerPlayer player) {
        ServerLevel sl = player.m_284548_();
        // All three effects last 600 ticks, with zero-based amplifiers 1, 2 and 1.
        int dur = TRUE_FORM_TICKS;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 1, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 1, false, true, true));
        Vec3 center = player.m_20182_().m_82520_(0, 1.0, 0);
        SlashFx.waterOrb(sl, center, 1.4, 14);
        SlashFx.ripple(sl, player.m_20182_().m_82520_(0, 0.1, 0), 0, -90f, 4.0, 3, 10, -4660993, 26);
        SlashFx.flash(sl, center, 0.3, 12.0, -2034433, 8);
        sl.m_8767_(ParticleTypes.f_123769_, center.f_82479_, center.f_82480_, center.f_82481_,
                60, 0.8, 0.8, 0.8, 0.30);
        sl.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_,
                20, 0.6, 0.9, 0.6, 0.04);
        sl.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.6f);
        sl.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11880_, SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    /* ─────────────────────────── 5 glidingFish ─────────────────────────── */

    private static void glidingFish(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel sl = player.m_284548_();
        Vec3 chestPos = chest(player);
        // The swarm's end point is 1.0 above the aim point at range skill.a.
        Vec3 aim = DemonArtExecutor.aimPoint(player, skill.a()).m_82520_(0, 1.0, 0);

        SlashFx.fishSwarm(sl, chestPos, aim, 4.0, 70, 40);
        SlashFx.fishSwarm(sl, chestPos.m_82520_(0, 0.8, 0), aim.m_82520_(0, 0.5, 0), 3.0, 40, 36);

        // The set is shared by all three strikes, so poison (100 ticks, amplifier 1) is applied
        // only on an entity's first hit.
        Set<UUID> poisoned = new HashSet<>();
        // 沿線與終點範圍傷害; 每個敵人只在首次命中時中毒
        Runnable strike = () -> {
            // An entity that is both on the 1.6-wide line and inside the end sphere is hit twice
            // per strike. Over strikes at 0, 10 and 20 ticks, that is up to six hits of 0.6 ×
            // damage.
            for (LivingEntity e : DemonArtExecutor.inLine(player, chestPos, aim, 1.6)) {
                DemonArtExecutor.hit(player, ART, e, damage * 0.6f);
                if (poisoned.add(e.m_20148_())) e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
            }
            for (LivingEntity e : DemonArtExecutor.around(player, aim, skill.b())) {
                DemonArtExecutor.hit(player, ART, e, damage * 0.6f);
                if (poisoned.add(e.m_20148_())) e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
            }
        };
        strike.run();
        FormScheduler.schedule(10, () -> { if (player.m_6084_()) strike.run(); });
        FormScheduler.schedule(20, () -> { if (player.m_6084_()) strike.run(); });
        sl.m_6263_(null, chestPos.f_82479_, chestPos.f_82480_, chestPos.f_82481_,
                SoundEvents.f_12329_, SoundSource.PLAYERS, 1.2f, 1.2f);
        sl.m_6263_(null, chestPos.f_82479_, chestPos.f_82480_, chestPos.f_82481_,
                SoundEvents.f_12230_, SoundSource.PLAYERS, 1.0f, 1.5f);
    }

    /* ─────────────────────────── 6 killerScales ─────────────────────────── */

    /** 朝前方最近的敵人 (沒有則朝前方) 左右交錯 32 度衝刺, 沿路與落點範圍傷害. */
    private static void killerScales(ServerPlayer player, DemonSkill skill, float damage) {
        // The prey is chosen once, at cast time, as the closest entity found by inCone with 16.0
        // and 50.0.
        LivingEntity prey = DemonArtExecutor.inCone(player, chest(player), 16.0, 50.0).stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
        // The dashes start at ticks 0, 4, 8 and 12.
        for (int i = 0; i < 4; i++) { // 4 次連續衝刺, 每 4 tick 一下
            final int k = i;
            Runnable dash = () -> {
                if (!player.m_6084_()) return;
                ServerLevel lv = player.m_284548_();
                // Each dash aims again at the prey's current position while the prey is alive, and
                // otherwise uses the caster's flat look.
                Vec3 toward = prey != null && prey.m_6084_()
                        ? prey.m_20182_().m_82546_(player.m_20182_())
                        : DemonArtExecutor.flatLook(player);
                toward = new Vec3(toward.f_82479_, 0, toward.f_82481_);
                // When the horizontal offset is almost zero, for example when the caster stands on
                // the prey, the flat look is used in place of normalizing.
                toward = toward.m_82556_() < 1.0E-4 ? DemonArtExecutor.flatLook(player) : toward.m_82541_();
                // Even dashes turn +32 degrees and odd dashes turn -32. With toward (1, 0, 0) and
                // +32, dir is about (0.848, 0, 0.530).
                double ang = Math.toRadians(k % 2 == 0 ? 32 : -32);
                Vec3 dir = new Vec3(toward.f_82479_ * Math.cos(ang) - toward.f_82481_ * Math.sin(ang), 0,
                        toward.f_82479_ * Math.sin(ang) + toward.f_82481_ * Math.cos(ang));
                Vec3 start = player.m_20182_();
                // dashMove returns the landing point for a dash of skill.a in direction dir, and
                // start is read before the move.
                Vec3 end = ThunderForms.dashMove(player, dir, skill.a());
                player.f_19789_ = 0;
                Vec3 off = new Vec3(0, 1.0, 0);
                float yaw = SlashFx.yawOf(dir);
                SlashFx.arc(lv, end.m_82549_(off), yaw, 0, k % 2 == 0 ? 60f : -60f,
                        3.0, 1.0, 150.0, -1, 12, k % 2 == 1);
                SlashFx.arc(lv, end.m_82549_(off), yaw + 90f, 0, k % 2 == 0 ? -20f : 20f,
                        2.4, 0.5, 150.0, -3149825, 10, k % 2 == 0);
                SlashFx.streak(lv, start.m_82549_(off), end.m_82549_(off), 0.5, -1509633, 8);
                lv.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_ + 1.0, end.f_82481_,
                        10, 0.6, 0.6, 0.6, 0.08);
                // The path line at chest height does full damage and the landing sphere of 2.6
                // does half, so an entity at the landing point takes both.
                for (LivingEntity e : DemonArtExecutor.inLine(player, start.m_82549_(off), end.m_82549_(off), 1.6)) {
                    DemonArtExecutor.hit(player, ART, e, damage);
                }
                for (LivingEntity e : DemonArtExecutor.around(player, end.m_82549_(off), 2.6)) {
                    DemonArtExecutor.hit(player, ART, e, damage * 0.5f);
                }
                lv.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_,
                        SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.8f + k * 0.1f);
                lv.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_,
                        SoundEvents.f_12487_, SoundSource.PLAYERS, 0.8f, 1.6f);
            };
            // The first dash runs at once and the others go through the scheduler at k × 4 ticks.
            if (k == 0) dash.run();
            else FormScheduler.schedule(k * 4, dash);
        }
    }

    private GyokkoArts() {}
}
