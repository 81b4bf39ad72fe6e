/*
 * Implements five insect-themed sword forms, each a sequence of dashes and stinging strikes around
 * the nearest target in front of the player. perform picks a form by def.number(). Each form
 * either strikes at once or queues later steps through at, which hands positive delays to
 * FormScheduler. Every queued step reads the target t0 captured at launch, and falls back to a
 * point fixed at launch once t0 fails its m_6084_ check. Visuals come from SlashFx, damage from
 * FormExecutor, and movement from ThunderForms.dashMove.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Insect Breathing — пять форм (лиловый / фиолетовый / бирюзовый).
 *
 * Мотив — укол: след к кончику жала и рой бабочек на месте удара.
 */
public final class InsectForms {

    /**
     * Colors passed to the SlashFx streak and flash calls. Centipede alternates VIOLET and TEAL on
     * its dash trails.
     */
    public static final int LILAC  = 0xFFC9A0FF;
    public static final int VIOLET = 0xFF9A6CFF;
    public static final int TEAL   = 0xFF7FE6DA;
    /**
     * Every hit in this class is reported to FormExecutor under this breathing.
     */
    private static final Breathing BR = Breathing.INSECT;

    public static boolean perform(ServerPlayer player, FormDef def, float damage) {
        switch (def.number()) {
            case 1 -> butterflyCaprice(player, def, damage);
            case 2 -> beeSting(player, def, damage);
            case 3 -> mantisLure(player, def, damage);
            case 4 -> dragonflyHexagon(player, def, damage);
            case 5 -> centipede(player, def, damage);
            // Any form number outside 1–5 returns false, so the caller can tell that nothing ran.
            default -> { return false; }
        }
        return true;
    }

    // ---- 1. butterflyCaprice — укол, подскок и ещё три укола в цель ------------------------------
    private static void butterflyCaprice(ServerPlayer player, FormDef def, float damage) {
        ServerLevel l = player.m_284548_();
        Vec3 dir = FormExecutor.flatLook(player);
        // The search radius is two blocks past def.a(). The fallback tip then sits 0.6·a ahead of
        // chest height, so with a = 5 it sits 3 blocks out.
        LivingEntity t0 = nearest(player, def.a() + 2.0);
        Vec3 start = player.m_20182_().m_82520_(0, 1.3, 0);
        Vec3 tip0 = t0 != null ? body(t0) : start.m_82549_(dir.m_82490_(def.a() * 0.6));
        sting(l, start, tip0, true);                                   // удар 1 — сразу (мгновенно)
        // The hit line runs 0.6 past the tip, so an entity standing just behind the aimed point is
        // still caught.
        FormExecutor.hitLine(player, BR, start, tip0.m_82549_(dir.m_82490_(0.6)), def.b(), damage);
        // The hop keeps 35% of the flat look direction with a fixed upward 0.6. Setting f_19789_
        // to 0 here and in each follow-up clears the fall counter built up during the hop.
        player.m_20334_(dir.f_82479_ * 0.35, 0.6, dir.f_82481_ * 0.35); // подскок вверх-вперёд
        player.f_19864_ = true;
        player.f_19789_ = 0;
        SlashFx.butterflies(l, player.m_20182_().m_82520_(0, 0.4, 0), 1.6, 6, 0x1E);
        // Delays are 5 + 2i, so the follow-ups land at 5, 7 and 9. Only the last one (s == 2) uses
        // the large sting.
        for (int i = 0; i < 3; i++) {                                   // удары 2-4 — через 5/7/9t, в цель
            final int s = i;
            at(5 + i * 2, () -> {
                if (!player.m_6084_()) return;
                ServerLevel L = player.m_284548_();
                player.f_19789_ = 0;
                Vec3 a = player.m_20182_().m_82520_(0, 1.3, 0);
                Vec3 tip = (t0 != null && t0.m_6084_()) ? body(t0) : tip0; // ведёт по живой цели
                sting(L, a, tip, s == 2);
                // A surviving target is hit directly wherever it has moved. Otherwise the strike
                // becomes a line hit toward the stored tip0.
                if (t0 != null && t0.m_6084_()) FormExecutor.hit(player, BR, t0, damage);
                else FormExecutor.hitLine(player, BR, a, tip, def.b(), damage);
            });
        }
    }

    // ---- 2. beeSting — рывок к цели и один тяжёлый укол -----------------------------------------
    private static void beeSting(ServerPlayer player, FormDef def, float damage) {
        ServerLevel l = player.m_284548_();
        Vec3 dir = FormExecutor.flatLook(player);
        Vec3 eyePos = new Vec3(0, 1.3, 0);
        LivingEntity t0 = nearest(player, def.a() + 2.0);
        // рывок к цели, останавливаемся за 1.2 блока до неё
        Vec3 start = player.m_20182_();
        Vec3 d = dir;
        double maxLen = def.a();
        if (t0 != null) {
            // The dash direction is flattened toward the target. When the target stands almost
            // exactly on the player, the code keeps the look direction, because normalizing a
            // near-zero vector would fail.
            Vec3 to = new Vec3(t0.m_20185_() - start.f_82479_, 0, t0.m_20189_() - start.f_82481_);
            d = to.m_82556_() < 1.0E-4 ? dir : to.m_82541_();
            // The dash stops 1.2 short of the target. A target 5 blocks away gives maxLen 3.8, and
            // one closer than 1.2 gives 0, so there is no dash.
            maxLen = Math.max(0, to.m_82553_() - 1.2);
        }
        Vec3 end = ThunderForms.dashMove(player, d, maxLen);
        player.f_19789_ = 0;
        Vec3 tip = (t0 != null) ? body(t0) : end.m_82549_(eyePos).m_82549_(d.m_82490_(1.8));
        SlashFx.streak(l, start.m_82549_(eyePos), end.m_82549_(eyePos), 0.15, VIOLET, 7);   // след рывка
        sting(l, end.m_82549_(eyePos), tip, true);
        // The hit line starts at the pre-dash position, so everything passed during the dash is
        // hit as well as the tip.
        FormExecutor.hitLine(player, BR, start.m_82549_(eyePos), tip.m_82549_(d.m_82490_(0.5)), def.b(), damage);
        l.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11692_, SoundSource.PLAYERS, 1f, 1.2f);
    }

    // ---- 3. mantisLure — серия уколов с обходом цели по кругу, последний усилен ------------------
    private static void mantisLure(ServerPlayer player, FormDef def, float damage) {
        LivingEntity t0 = nearest(player, def.a());
        Vec3 dir = FormExecutor.flatLook(player);
        // With no target, the ring is centered 3 blocks ahead of the player's feet.
        Vec3 center0 = t0 != null ? t0.m_20182_() : player.m_20182_().m_82549_(dir.m_82490_(3.0));
        int N = def.hits();
        for (int i = 0; i < N; i++) {
            final int s = i;
            // Step 0 has delay 0, so at runs it at once during perform. Later steps are spaced by
            // def.interval().
            at(i * def.interval(), () -> {
                if (!player.m_6084_()) return;
                ServerLevel L = player.m_284548_();
                Vec3 center = (t0 != null && t0.m_6084_()) ? t0.m_20182_() : center0;
                boolean finisher = s == N - 1;
                // ползём по кольцу вокруг цели: каждый шаг на 72°, финишер — ближе и без поворота
                Vec3 rel = player.m_20182_().m_82546_(center).m_82542_(1, 0, 1);
                // When the player stands on the center, the code uses the opposite of the look
                // direction as the offset so the ring angle stays defined.
                Vec3 d = rel.m_82556_() < 1.0E-3 ? dir.m_82490_(-1) : rel.m_82541_();
                // Normal steps move 72° around the center at radius 2.2, so five steps make a full
                // circle. The finisher keeps its current bearing and closes in to 1.6.
                Vec3 ring = center.m_82549_(MoonForms.rotY(d, finisher ? 0 : 72.0).m_82490_(finisher ? 1.6 : 2.2));
                Vec3 adv = new Vec3(ring.f_82479_ - player.m_20185_(), 0, ring.f_82481_ - player.m_20189_());
                // Moves of 0.05 or less in squared length are skipped, which avoids normalizing a
                // tiny vector.
                if (adv.m_82556_() > 0.05) ThunderForms.dashMove(player, adv.m_82541_(), adv.m_82553_());
                Vec3 a = player.m_20182_().m_82520_(0, 1.3, 0);
                Vec3 tip = (t0 != null && t0.m_6084_()) ? body(t0) : center.m_82520_(0, 1.0, 0);
                sting(L, a, tip, finisher);
                if (finisher) {   // лиловая вспышка + стая вокруг цели
                    SlashFx.streak(L, a, tip.m_82549_(tip.m_82546_(a).m_82541_().m_82490_(1.5)), 0.3, LILAC, 10);
                    SlashFx.butterflies(L, tip, 2.6, 16, 0x28);
                    SlashFx.flash(L, tip, 0.15, 8.0, LILAC, 6);
                }
                // The finisher uses a wider radius and 2.5× damage, so a damage of 4 deals 10 to
                // each entity within 2.2 of the tip.
                for (LivingEntity e : FormExecutor.targetsAround(player, tip, finisher ? 2.2 : 1.6))
                    FormExecutor.hit(player, BR, e, finisher ? damage * 2.5f : damage);
            });
        }
    }

    // ---- 4. dragonflyHexagon — быстрая последовательность уколиков по кругу ----------------------
    private static void dragonflyHexagon(ServerPlayer player, FormDef def, float damage) {
        LivingEntity t0 = nearest(player, def.a());
        Vec3 dir = FormExecutor.flatLook(player);
        // Without a target, the aim point is 2.5 blocks ahead at chest height.
        Vec3 aim0 = t0 != null ? body(t0) : player.m_20182_().m_82520_(0, 1.3, 0).m_82549_(dir.m_82490_(2.5));
        for (int i = 0; i < def.hits(); i++) {
            final int s = i;
            at(i * def.interval(), () -> {
                if (!player.m_6084_()) return;
                ServerLevel L = player.m_284548_();
                Vec3 aim = (t0 != null && t0.m_6084_()) ? body(t0) : aim0;
                // Step s is placed at angle s·60°. Steps past the sixth wrap around the same
                // hexagon.
                double ang = Math.PI * 2 * s / 6.0;
                // шесть точек по кругу перед целью, в вертикальной плоскости поперёк направления на неё
                Vec3 toT = aim.m_82546_(player.m_20182_().m_82520_(0, 1.3, 0));
                Vec3 fd = new Vec3(toT.f_82479_, 0, toT.f_82481_).m_82556_() < 1.0E-4 ? dir
                        : new Vec3(toT.f_82479_, 0, toT.f_82481_).m_82541_();
                Vec3 right = MoonForms.rotY(fd, 90.0);
                // Each start point sits 1.6 before the aim point, offset by 0.9 on a vertical
                // circle across the approach direction. Step 0 is 0.9 to the right, and step 1 is
                // about 0.45 right and 0.78 up.
                Vec3 from = aim.m_82546_(fd.m_82490_(1.6))
                        .m_82549_(right.m_82490_(Math.cos(ang) * 0.9))
                        .m_82520_(0, Math.sin(ang) * 0.9, 0);
                // The streak ends 0.4 beyond the aim point along the stab direction. Only the last
                // hit uses the large sting.
                sting(L, from, aim.m_82549_(aim.m_82546_(from).m_82541_().m_82490_(0.4)), s == def.hits() - 1);
                // A surviving target takes every hit directly. Otherwise every valid entity within
                // 1.8 of the aim point is hit.
                if (t0 != null && t0.m_6084_()) FormExecutor.hit(player, BR, t0, damage);
                else for (LivingEntity e : FormExecutor.targetsAround(player, aim, 1.8))
                    FormExecutor.hit(player, BR, e, damage);
            });
        }
    }

    // ---- 5. centipede — многоножка: цепь коротких рывков, финальный укол -------------------------
    private static void centipede(ServerPlayer player, FormDef def, float damage) {
        ServerLevel l = player.m_284548_();
        // старт: трещины под ногами + крошка блока + звук
        Vec3 p = player.m_20182_();
        SlashFx.cracks(l, p, 2.2, 8, 0x1E);
        // The block half a block below the feet is sampled. Crumb particles spawn only when the
        // m_60795_ check fails for that state.
        BlockState ground = l.m_8055_(
                BlockPos.m_274561_(p.f_82479_, p.f_82480_ - 0.5, p.f_82481_));
        if (!ground.m_60795_()) l.m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, ground),
                p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 24, 0.6, 0.1, 0.6, 0.2);
        l.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12361_, SoundSource.PLAYERS, 1.2f, 1f);
        LivingEntity t0 = nearest(player, def.a());
        Vec3 dir = FormExecutor.flatLook(player);
        // Without a target, the goal is def.a() ahead of the starting feet position.
        Vec3 target0 = t0 != null ? t0.m_20182_() : p.m_82549_(dir.m_82490_(def.a()));
        int n = 6;
        // Six dashes run on delays 1 through 6, one step each, so none of them runs inside
        // perform.
        for (int i = 1; i <= n; i++) {
            final int s = i;
            at(i, () -> {
                if (!player.m_6084_()) return;
                ServerLevel L = player.m_284548_();
                Vec3 start = player.m_20182_();
                Vec3 to = (t0 != null && t0.m_6084_()) ? t0.m_20182_() : target0;
                Vec3 tdir = new Vec3(to.f_82479_ - start.f_82479_, 0, to.f_82481_ - start.f_82481_);
                Vec3 d = tdir.m_82556_() < 1.0E-4 ? dir : tdir.m_82541_();
                // многоножка ползёт «зигзагом»: скачок курсом ±65°, но последний шаг — прямо в цель
                Vec3 zig = MoonForms.rotY(d, s % 2 == 0 ? 65 : -65);
                // Zigzag hops cover half the remaining distance plus 0.8, capped at 2.6. From 6
                // away this gives 2.6, and from 2 away it gives 1.8. The last dash heads straight
                // in and stops 1.3 short, or 0 if already closer.
                double len = s == n ? Math.max(0, tdir.m_82553_() - 1.3)
                        : Math.min(2.6, tdir.m_82553_() * 0.5 + 0.8);
                Vec3 endp = ThunderForms.dashMove(player, s == n ? d : zig, len);
                SlashFx.streak(L, start.m_82520_(0, 0.6, 0), endp.m_82520_(0, 0.6, 0), 0.18,
                        s % 2 == 0 ? VIOLET : TEAL, 10);
                L.m_8767_(ParticleTypes.f_123771_,
                        endp.f_82479_, endp.f_82480_ + 0.5, endp.f_82481_, 4, 0.3, 0.2, 0.3, 0.02); // сегмент-след
                // The final strike is area damage around the tip, radius 2.2, not a direct hit on
                // t0.
                if (s == n) { // финальный укол после последнего рывка, в цель
                    Vec3 tip = (t0 != null && t0.m_6084_()) ? body(t0)
                            : endp.m_82520_(0, 1.3, 0).m_82549_(d.m_82490_(1.6));
                    sting(L, endp.m_82520_(0, 1.3, 0), tip, true);
                    SlashFx.butterflies(L, tip, 2.8, 18, 0x28);
                    for (LivingEntity e : FormExecutor.targetsAround(player, tip, 2.2))
                        FormExecutor.hit(player, BR, e, damage);
                    L.m_6263_(null, endp.f_82479_, endp.f_82480_, endp.f_82481_, SoundEvents.f_11692_,
                            SoundSource.PLAYERS, 1f, 0.9f);
                } else { // звук промежуточного шага
                    L.m_6263_(null, endp.f_82479_, endp.f_82480_, endp.f_82481_, SoundEvents.f_12422_,
                            SoundSource.PLAYERS, 0.8f, 1.3f);
                }
            });
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static void at(int delay, Runnable r) { if (delay <= 0) r.run(); else FormScheduler.schedule(delay, r); }

    /**
     * Aims at 60% of the entity's m_20206_ height above its m_20182_ position.
     */
    private static Vec3 body(LivingEntity e) { return e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0); }

    /** Ближайшая допустимая цель в радиусе, находящаяся примерно впереди игрока. */
    private static LivingEntity nearest(ServerPlayer player, double range) {
        // Candidates must pass FormExecutor.isValidTarget. Their unit direction from the player
        // must also have a dot product above 0.1 with the flat look, roughly within 84° of
        // straight ahead. The closest candidate is returned, or null if there is none.
        Vec3 dir = FormExecutor.flatLook(player);
        Vec3 pos = player.m_20182_();
        return player.m_9236_().m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(range),
                        e -> FormExecutor.isValidTarget(player, e)
                                && e.m_20182_().m_82546_(pos).m_82541_().m_82526_(dir) > 0.1)
                .stream().min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
    }

    /** Укол: короткий лиловый след + белая сердцевина + бабочки на кончике. capital — крупный вариант. */
    private static void sting(ServerLevel l, Vec3 from, Vec3 tip, boolean capital) {
        // The colored streak is drawn wider on capital stings. A thin white streak is drawn over
        // it as the core.
        SlashFx.streak(l, from, tip, capital ? 0.16 : 0.1, LILAC, 7);
        SlashFx.streak(l, from, tip, 0.04, 0xFFFFFFFF, 5);
        SlashFx.spark(l, tip, capital ? 0.9 : 0.55, LILAC);
        // Capital stings spawn 9 butterflies over radius 2.0, and normal stings spawn 4 over 1.2.
        SlashFx.butterflies(l, tip, capital ? 2.0 : 1.2, capital ? 9 : 4, 0x20);
        l.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.5f, 1.8f);
        l.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_144245_, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /**
     * Private constructor, because all members are static.
     */
    private InsectForms() {}
}
