package com.quavovia.demon;

import static com.quavovia.demon.DemonArtExecutor.flatLook;
import static com.quavovia.demon.DemonArtExecutor.hit;
import static com.quavovia.demon.DemonArtExecutor.inCone;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.data.Breathing;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.Forms;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Kaigaku arts: true Thunder forms ({@link FormExecutor}) drawn in a Black-Thunder palette
 * ({@link SlashFx}), plus the {@link #crack Crack} effect.
 */
public final class KaigakuArts {

    private static final BloodArt ART = BloodArt.BLACK_THUNDER;

    /** Whether the player is a demon with the Black-Thunder blood art. */
    public static boolean isKaigaku(ServerPlayer player) {
        // False when the player has no capability data.
        return ModCapabilities.get(player).resolve()
            .map(d -> d.isDemon() && d.bloodArt() == ART)
            .orElse(false);
    }

    // ---- Crack: refreshes, never stacks ---------------------------------

    /** Crack duration in ticks. */
    public static final int CRACK_TICKS = 240;

    /** Apply (or refresh) Crack on a victim. */
    public static void crack(LivingEntity victim) {
        MobEffectInstance cur = victim.m_21124_(ModEffects.CRACK.get());
        // Keeps the longer of the remaining time and CRACK_TICKS, always at amplifier 0, so a hit
        // never shortens or stacks Crack. With 100 ticks left it becomes 240; with 300 left it
        // stays 300.
        int dur = cur == null ? CRACK_TICKS : Math.max(cur.m_19557_(), CRACK_TICKS);
        victim.m_7292_(new MobEffectInstance(ModEffects.CRACK.get(), dur, 0, false, true, true));
    }

    // ---- demon skill → Thunder form: number + 1 ----------------------

    public static int formNumber(DemonSkill skill) {
        // Skill n fires Thunder form n + 1, so skill 1 fires form 2.
        return skill.number() + 1;
    }

    @Nullable
    public static FormDef formOf(DemonSkill skill) {
        int n = formNumber(skill);
        // The first Thunder form with that number wins. The result is null when none has it.
        for (FormDef f : Forms.of(Breathing.THUNDER)) {
            if (f.number() == n) return f;
        }
        return null;
    }

    /**
     * Fire the matching Thunder form in the Black-Thunder palette. False when no form matches the skill.
     */
    public static boolean perform(ServerPlayer player, DemonSkill skill, float damage) {
        FormDef def = formOf(skill);
        if (def == null) return false;
        // The form runs inside withPalette(2, …). The quiet sound below follows on every cast that
        // found a form.
        SlashFx.withPalette(2, () -> FormExecutor.performAs(player, def, damage));
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_215772_, SoundSource.PLAYERS, 0.35F, 1.8F);
        return true;
    }

    // ---- the basic: a short cone that cracks what it hits ----------------------

    /** Basic reach and cone angle. */
    private static final double BASIC_REACH = 3.6;
    private static final double BASIC_CONE = 60.0;

    /**
     * The basic attack: a slash arc and bolt along the flat look; everything in the cone is hit and cracked.
     *
     * @return how many victims were hit
     */
    public static int basic(ServerPlayer player, float swingDamage) {
        int[] hits = {0}; // mutable counter for the lambda
        SlashFx.withPalette(2, () -> {
            ServerLevel level = player.m_284548_();
            Vec3 chest = player.m_20182_().m_82520_(0, 1.1, 0);
            Vec3 look = flatLook(player);
            float yaw = SlashFx.yawOf(look);
            // randomly mirror the arc so repeated swings vary
            boolean mirror = player.m_217043_().m_188499_();
            // The arc starts 0.4 behind the chest, and mirror flips its tilt between +30 and -30.
            SlashFx.arc(level, chest.m_82546_(look.m_82490_(0.4)), yaw, 0, mirror ? 30 : -30,
                BASIC_REACH, 0.7, 60.0, 0xFFFFD84A, 9, mirror);
            Vec3 wispTip = chest.m_82549_(look.m_82490_(BASIC_REACH));
            SlashFx.bolt(level, chest.m_82549_(look.m_82490_(0.6)), wispTip, 0.07, 0.35, 1, 0xFFFFF4C0, 8);
            for (LivingEntity e : inCone(player, chest, BASIC_REACH, BASIC_CONE)) {
                hit(player, ART, e, swingDamage);
                crack(e);
                hits[0]++;
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 1.4F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12521_, SoundSource.PLAYERS, 0.15F, 2.0F);
        });
        return hits[0];
    }

    private KaigakuArts() { }
}
