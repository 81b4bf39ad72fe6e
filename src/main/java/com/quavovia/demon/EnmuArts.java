/*
 * Carries out the two sleep blood-art skills. perform picks a skill by its number. Each skill
 * draws its visuals with SlashFx, finds targets through DemonArtExecutor, damages them with hit,
 * and then passes them to sleep for the blindness and slowness. whisper works once, in a cone in
 * front of the caster. eyes works on a fixed sphere at the aimed point: it runs at once and then
 * five more times through FormScheduler, and a per-cast UUID set makes sure each entity is hit and
 * put to sleep at most once per cast.
 */
package com.quavovia.demon;

import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * 血鬼術 · 眠.
 *  1 whisper: 口前吐出一圈泡泡, 錐形範圍內的敵人受傷並沉睡 4 秒.
 *  2 eyes:    指向位置張開眠睛, 範圍內的敵人受傷並沉睡 6 秒;
 *             之後 5 次每 0.5 秒再檢查一次, 新進入範圍的敵人同樣沉睡.
 */
public final class EnmuArts {

    private static final BloodArt ART = BloodArt.SLEEP;

    /** @return 是否有對應編號的招式. */
    public static boolean perform(ServerPlayer player, DemonSkill skill, float damage) {
        // Numbers other than 1 and 2 do nothing and return false, so the caller can tell that this
        // class did not handle the skill.
        switch (skill.number()) {
            case 1 -> whisper(player, skill, damage);
            case 2 -> eyes(player, skill, damage);
            default -> { return false; }
        }
        return true;
    }

    /** 讓敵人沉睡 (失明 + 強力緩速), Mob 另外清除目標並停下. */
    public static void sleep(ServerPlayer caster, LivingEntity e, int ticks) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, true, true)); // 失明
        // 緩速 — 對 Mob 等級更高
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks,
                (e instanceof Mob) ? 6 : 3, false, true, true));
        // A Mob loses its target and its path is stopped once, when it falls asleep.
        if (e instanceof Mob mob) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_(); // 直接停步
        }
        // Only players other than the caster get the action-bar message, so a caster passed in as
        // e gets the effects but no message.
        if (e instanceof ServerPlayer sp && sp != caster) {
            sp.m_5661_(Component.m_237115_("message.quavovia.fall_asleep")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        // Eight particles appear 0.3 above the top of the target's bounding box, using the
        // caster's level.
        ServerLevel sl = caster.m_284548_();
        sl.m_8767_(ParticleTypes.f_123771_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3, e.m_20189_(),
                8, 0.25, 0.15, 0.25, 0.01);
    }

    /* ============================================================== 
     * 1 whisper.
     * 口前吐出一圈泡泡; 錐形範圍內的敵人沉睡 4 秒.  */
    private static void whisper(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel sl = player.m_284548_();
        Vec3 look = player.m_20154_();
        // The mouth point is 1.15 above the feet and then 0.7 along the look vector, and the
        // bubble visuals and sounds start from here.
        Vec3 mouth = player.m_20182_().m_82520_(0, 1.15, 0).m_82549_(look.m_82490_(0.7));

        // 一圈泡泡自口前飛向前方 (俯仰角限制在 ±30 度)
        SlashFx.whisper(sl, mouth, player.m_146908_(),
                Math.max(-30f, Math.min(30f, player.m_146909_())),
                skill.a(), skill.b(), 36);

        // 範圍內敵人 → 沉睡 4 秒
        Vec3 origin = player.m_20182_().m_82520_(0, 1.0, 0);
        // Targets are found from a point 1.0 above the feet, not from the mouth. skill.a and
        // skill.b are passed to inCone just as they are passed to the visual.
        for (LivingEntity e : DemonArtExecutor.inCone(player, origin, skill.a(), skill.b())) {
            DemonArtExecutor.hit(player, ART, e, damage);
            sleep(player, e, 80); // 4 秒
        }
        sl.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                SoundEvents.f_215671_, SoundSource.PLAYERS, 1.0f, 0.45f);
        sl.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                SoundEvents.f_12054_, SoundSource.PLAYERS, 0.7f, 0.7f);
        sl.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6f, 0.5f);
    }

    /* ============================================================== 
     * 2 eyes.
     * 指向位置張開眠睛, 範圍內敵人沉睡 6 秒; 每個敵人只會被命中一次.  */
    public static final int WHISPER_SLEEP = 80; // 4 秒
    public static final int EYES_SLEEP = 120;   // 6 秒

    /**
     * The sleep area is fixed where it was cast: aim and radius are captured once, so the area
     * does not follow the caster.
     */
    private static void eyes(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel sl = player.m_284548_();
        Vec3 aim = DemonArtExecutor.aimPoint(player, skill.a());
        double radius = skill.b();

        // 上方的眠睛 + 地面一圈泡泡
        SlashFx.eyes(sl, aim.m_82520_(0, 1.7, 0), radius * 0.75, 9, 0.55, 70);
        // The second bubble ring lies flat on the ground (pitch -90) at 0.2 above the aim point,
        // with the full radius and a spread of 180.
        SlashFx.whisper(sl, aim.m_82520_(0, 0.2, 0), player.m_146908_(),
                -90f, radius, 180.0, 30);

        // 已命中過的敵人不再重複
        Set<UUID> slept = new HashSet<>();
        // The sphere is checked 1.0 above the aim point. slept.add returns false for a UUID it
        // already holds, so an entity caught by an earlier pass is skipped.
        Runnable stare = () -> {
            for (LivingEntity e : DemonArtExecutor.around(player, aim.m_82520_(0, 1.0, 0), radius)) {
                if (!slept.add(e.m_20148_())) {
                    continue;
                }
                DemonArtExecutor.hit(player, ART, e, damage);
                sleep(player, e, EYES_SLEEP);
            }
        };
        // The first pass runs now. The loop then queues passes at 10, 20, 30, 40 and 50 ticks, and
        // each of these is skipped if the caster is no longer alive.
        stare.run();
        for (int i = 1; i <= 5; i++) { // 每 0.5 秒一次, 共 5 次
            FormScheduler.schedule(i * 10, () -> {
                if (player.m_6084_()) stare.run();
            });
        }
        // All three sounds play once, at the aim point.
        sl.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                SoundEvents.f_11897_, SoundSource.PLAYERS, 1.0f, 0.5f);
        sl.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                SoundEvents.f_12049_, SoundSource.PLAYERS, 0.9f, 0.6f);
        sl.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                SoundEvents.f_215750_, SoundSource.PLAYERS, 0.25f, 1.6f);
    }

    private EnmuArts() {}
}
