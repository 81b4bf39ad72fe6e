/*
 * A hostile demon mob that survives ordinary damage, burns away in sunlight and shies from
 * wisteria. Its damage override caps hits so health stays at least 1, unless canBeSlainBy accepts
 * the source or a magic hit lands while it has wisteria poison. Each server AI step in light
 * raises sunTicks and keeps it burning, killing it once SUN_DEATH_TICKS is reached. Out of light,
 * the step counts exposure back down and heals 1 every 20 steps when no poison or noRegenTicks
 * blocks it. Once a second, demons that are not Twelve Kizuki check for wisteria within 6 blocks
 * and call fleeFrom, which drops the target, paths away and punishes standing close.
 */
package com.quavovia.entity;

import com.quavovia.block.WisteriaHelper;
import com.quavovia.data.ModTags;
import com.quavovia.demon.DemonLogic;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * 鬼。藤を避け、日光を浴び続けると燃えて滅びる。
 */
public class DemonEntity extends Monster {

    /**
     * Net sun exposure needed to die, counted in AI steps. Shade only removes one per step, so a
     * demon that keeps stepping in and out of light still dies once its net exposure reaches 40.
     */
    private static final int SUN_DEATH_TICKS = 40;

    /**
     * Rises by one for each step in light and falls by one for each step out of it, stopping at
     * zero.
     */
    private int sunTicks;
    /** 再生不可タイマー。 */
    private int noRegenTicks;

    /** 再生不可時間を延長する(短くはしない)。 */
    public void setNoRegen(int ticks) { this.noRegenTicks = Math.max(this.noRegenTicks, ticks); }
    public int noRegenTicks() { return noRegenTicks; }

    /** 通常の湧き条件に加え、半径 8 以内に藤が無いときだけスポーンを許す。 */
    public static boolean checkDemonSpawnRules(EntityType<? extends Monster> type,
            ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The spawn check uses radius 8, which is wider than the radius of 6 that the AI step uses
        // when deciding to flee.
        return Monster.m_219013_(type, level, reason, pos, random)
                && WisteriaHelper.findNear(level, pos, 8) == null;
    }

    public DemonEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 10; // 戦いの経験値
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22277_, 35.0)
                .m_22268_(Attributes.f_22284_, 2.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence: floating beats melee, which beats wandering. Both look
        // goals share priority 8.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1, false));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Retaliation at priority 1 outranks every nearest-target goal. Whatever hurt the demon is
        // chased first, even a demonised player that canTarget would otherwise skip.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // 鬼化していないプレイヤーを狙う
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false, DemonEntity::canTarget));
        // 村人も襲う
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this, AbstractVillager.class, false));
        // 鬼殺隊の NPC も敵
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this, SlayerNpcEntity.class, true));
    }

    public static boolean canTarget(LivingEntity e) {
        // 鬼化したプレイヤーは狙わない
        return !DemonLogic.isDemonPlayer(e);
    }

    /**
     * 鬼に止めを刺せる攻撃か: 無敵を貫くダメージ、ネズコの攻撃、
     * 日輪刀を手にした攻撃者の攻撃だけが殺し切れる。
     */
    public static boolean canBeSlainBy(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return true; // /kill 等
        if (source.m_7639_() instanceof NezukoEntity) return true;   // ネズコの攻撃
        // Any LivingEntity qualifies, not only players, as long as the item it holds is a
        // NichirinSwordItem.
        return source.m_7640_() instanceof LivingEntity a
                && a.m_21205_().m_41720_() instanceof NichirinSwordItem;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 藤毒にかかっている間の魔法ダメージは止めを刺せる
        boolean poisonKill = source.m_276093_(DamageTypes.f_268515_)
                && m_21023_(ModEffects.WISTERIA_POISON.get());
        // それ以外の攻撃では HP が 1 を下回らない
        if (!this.m_9236_().f_46443_ && !canBeSlainBy(source) && !poisonKill) {
            // For example, at 5 health a 12-point hit becomes min(12, 4) = 4, leaving 1. At 0.5
            // health, max(0, -0.5) gives 0, so the hit deals nothing instead of a negative amount.
            amount = Math.min(amount, Math.max(0f, this.m_21223_() - 1f));
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return;

        if (isInSunlight()) {
            sunTicks++;
            // Burning is set again on every step in light, so the fire keeps going for a while
            // after the demon reaches shade.
            m_20254_(3);
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123755_, this.m_20185_(),
                        this.m_20186_() + 1.0, this.m_20189_(), 3, 0.3, 0.5, 0.3, 0.01);
                // For example, 40 consecutive steps in light, which is two seconds at 20 steps per
                // second, reach the threshold. The two particle bursts play before the kill.
                if (sunTicks >= SUN_DEATH_TICKS) {
                    sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_(),
                            this.m_20186_() + 1.0, this.m_20189_(), 40, 0.4, 0.8, 0.4, 0.05);
                    sl.m_8767_(ParticleTypes.f_123783_, this.m_20185_(),
                            this.m_20186_() + 1.0, this.m_20189_(), 60, 0.5, 0.9, 0.5, 0.02);
                    this.m_6074_(); // 溶ける
                }
            }
        } else {
            if (sunTicks > 0) sunTicks--;
            // 自己再生: 藤毒も再生不可タイマーも無ければ毎秒 1 回復する
            if (noRegenTicks > 0) noRegenTicks--;
            boolean poisoned = this.m_21023_(ModEffects.WISTERIA_POISON.get());
            // Healing happens on only one step in twenty. noRegenTicks counts down only in shade,
            // so a timer set while the demon stands in sunlight is not used up there.
            if (this.f_19797_ % 20 == 0 && !poisoned && noRegenTicks <= 0
                    && this.m_21223_() < this.m_21233_()) {
                this.m_5634_(1.0f);
            }
        }

        // 十二鬼月以外は近くの藤から逃げる
        if (this.f_19797_ % 20 == 0 && !ModTags.isTwelveKizuki(this)) {
            // Runs every 20 steps whether or not the demon is in sunlight.
            BlockPos wisteria = WisteriaHelper.findNear(this.m_9236_(), this.m_20183_(), 6);
            if (wisteria != null) fleeFrom(wisteria);
        }
    }

    /**
     * 藤から離れる。藤のすぐそばにいると弱体化し、少しダメージを受ける。
     */
    public void fleeFrom(BlockPos wisteria) {
        this.m_6710_(null); // 寄れない相手を追い続けない
        // Picks a random position away from the wisteria block's centre, using the 16 and 7
        // ranges. The result can be null, in which case the demon does not move but can still be
        // punished below.
        Vec3 away = DefaultRandomPos.m_148407_(this, 16, 7, Vec3.m_82512_(wisteria));
        if (away != null) {
            this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.3);
        }
        // The distance is compared squared, so 9.0 means within 3 blocks. The damage goes through
        // the override above, so it cannot take health below 1 unless canBeSlainBy accepts its
        // source.
        if (this.m_20183_().m_123331_(wisteria) <= 9.0) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1));
            this.m_6469_(this.m_269291_().m_269425_(), 1.0f);
        }
    }

    public boolean isInSunlight() {
        // YOKO_MOUNTAIN では目の位置から空が見え、水・雨・粉雪の中でなければ日光扱い。
        // それ以外の次元はバニラの日焼け判定。
        if (this.m_9236_().m_46472_() == com.quavovia.registry.ModDimensions.YOKO_MOUNTAIN) {
            // Uses eye height rather than the feet, so a demon whose head is under a roof counts
            // as shaded.
            BlockPos eyes = BlockPos.m_274561_(this.m_20185_(), this.m_20188_(), this.m_20189_());
            return !this.m_20071_() && !this.f_146808_
                    && this.m_9236_().m_45527_(eyes);
        }
        return this.m_21527_();
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return net.minecraft.sounds.SoundEvents.f_12598_;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource d) {
        return net.minecraft.sounds.SoundEvents.f_12608_;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_5592_() {
        return net.minecraft.sounds.SoundEvents.f_12603_;
    }

    /**
     * Every footstep plays the same sound at volume 0.15, whatever block is under it.
     */
    @Override
    protected void m_7355_(BlockPos pos, net.minecraft.world.level.block.state.BlockState block) {
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12614_, 0.15f, 1.0f);
    }
}
