/*
 * An allied fighter that hunts demons, syncs an awakened flag through entity data and drives
 * GeckoLib animations. Once a second on the server, it vanishes in daylight under open sky and
 * sets or clears awakening by health thresholds. While awakened it also emits flames and heals 1.
 * Every step against a live target, it counts down skillCooldown and picks kick beyond 3.5 blocks
 * or blast within that range, and both deal damage through strike. Awakening widens canHunt to any
 * Enemy and raises skill damage, range and frequency. Fire-tagged damage is refused.
 */
package com.quavovia.entity;

import com.quavovia.data.ModTags;
import com.quavovia.fx.SlashFx;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * ネズコ。鬼を狩る味方。
 * HP が半分を切ると覚醒して強化され、HP が 85% を超えると鎮まる。
 * 昼に空の下へ出ると姿を消す。
 */
public class NezukoEntity extends PathfinderMob implements GeoEntity {

    /**
     * The loops belong to the "main" controller. ATTACK and SPECIAL play once and start only
     * through triggerAnim on the "action" controller.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.boss.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.boss.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.boss.attack");
    private static final RawAnimation SPECIAL = RawAnimation.begin().thenPlay("animation.boss.special");

    /**
     * Stored in synced entity data so that clients see the same awakened state, with a default of
     * false.
     */
    private static final EntityDataAccessor<Boolean> AWAKENED =
            SynchedEntityData.m_135353_(NezukoEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Colour value passed to SlashFx.shock by blast.
     */
    public static final int FIRE = 0xFFFF5A2A;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts at 40, so the first skill waits at least 40 steps. It counts down only while a live
     * target exists.
     */
    private int skillCooldown = 40;

    public NezukoEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 0; // 経験値なし
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 90.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22277_, 28.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(AWAKENED, false);
    }

    public boolean isAwakened() {
        return this.f_19804_.m_135370_(AWAKENED);
    }

    /** 鬼を狙い、覚醒中は敵対 MOB も狙う。プレイヤーと他のネズコは狙わない。 */
    public boolean canHunt(LivingEntity e) {
        if (e == this || !e.m_6084_() || e instanceof Player || e instanceof NezukoEntity) return false;
        // When calm she hunts only entities tagged as demons. When awakened she also hunts any
        // Enemy.
        return ModTags.isDemon(e) || (isAwakened() && e instanceof Enemy);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The true flag keeps the chase going even when the target is out of sight. The demon's
        // melee goal passes false here.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // canHunt filters every LivingEntity candidate, so one rule governs both automatic
        // targeting and blast victims.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, this::canHunt));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return;
        ServerLevel sl = (ServerLevel) this.m_9236_();

        if (this.f_19797_ % 20 == 0) {
            // 昼に空の下にいると姿を消す
            if (sl.m_46461_() && sl.m_45527_(this.m_20183_())
                    && sl.m_6042_().f_223549_()) {
                hide(sl);
                // The entity has just been removed, so the rest of the step is skipped.
                return;
            }
            // The gap between 50% and 85% stops the state from flickering. For example, with a
            // maximum of 90 health she awakens below 45 and calms only above 76.5.
            if (!isAwakened() && this.m_21223_() < this.m_21233_() * 0.5f) {
                awaken(sl);
            } else if (isAwakened() && this.m_21223_() > this.m_21233_() * 0.85f) {
                // HP が戻ったら覚醒を解く
                calm(sl);
            }
            // Healing 1 per second while awakened eventually lifts her past 85%, which ends the
            // awakening by itself.
            if (isAwakened()) {
                SlashFx.blaze(sl, this.m_20182_().m_82520_(0, 0.2, 0),
                        0.6, 6, 14);
                if (this.m_21223_() < this.m_21233_()) this.m_5634_(1.0f);
            }
        }

        // binary skill selection
        LivingEntity t = this.m_5448_();
        if (t != null && t.m_6084_()) {
            // skillCooldown is decremented before the range and sight checks. It keeps dropping
            // while the target is out of reach, so the skill fires as soon as both checks pass.
            if (--skillCooldown <= 0 && this.m_20270_(t) < 10.0f
                    && this.m_142582_(t)) {
                if (this.m_20270_(t) > 3.5) kick(t);
                else blast();
                // The next cooldown is 35 to 54 steps when awakened and 60 to 79 when calm,
                // because a random 0 to 19 is added.
                skillCooldown = (isAwakened() ? 35 : 60) + this.f_19796_.m_188503_(20);
            }
        }
    }

    /** c を中心とした半径 r 内の狩りの対象(と現在の標的)。 */
    private java.util.List<LivingEntity> huntedAround(Vec3 c, double r) {
        // Queries her bounding box re-centred on c and inflated by r. The squared-distance test
        // then trims it to a sphere of radius r. The current target is included even when canHunt
        // rejects it, for example a player who attacked her.
        return this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82383_(c.m_82546_(this.m_20182_())).m_82400_(r),
                e -> (canHunt(e) || e == this.m_5448_()) && e.m_20238_(c) <= r * r);
    }

    /** 攻撃力に倍率を掛けたダメージを与え、燃やす。 */
    private void strike(LivingEntity e, float mult) {
        e.f_19802_ = 0; // 無敵時間を解除して確実に当てる
        // The damage is the f_22281_ attribute times mult. With the 7.0 set in createAttributes,
        // an awakened kick deals 7.0 × 1.8 = 12.6.
        e.m_6469_(this.m_269291_().m_269333_(this),
                (float) (this.m_21133_(Attributes.f_22281_) * mult));
        e.m_20254_(4);
    }

    /** 標的の手前へ瞬間移動して蹴り飛ばす(単体)。 */
    public void kick(LivingEntity t) {
        ServerLevel sl = (ServerLevel) this.m_9236_();
        Vec3 d = new Vec3(t.m_20185_() - this.m_20185_(), 0, t.m_20189_() - this.m_20189_());
        // d is normalised only when it is not nearly zero. A target at the same x and z leaves d
        // at zero, so she teleports onto its position and gives it only upward knockback.
        if (d.m_82556_() > 1.0E-4) d = d.m_82541_();
        // 瞬時に距離を詰める
        Vec3 to = t.m_20182_().m_82546_(d.m_82490_(1.2));
        // She teleports only when the level accepts her bounding box at the destination. Otherwise
        // she strikes from where she stands.
        if (this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(to.m_82546_(this.m_20182_())))) {
            this.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        this.triggerAnim("action", "attack");
        SlashFx.blaze(sl, t.m_20182_().m_82520_(0, 0.8, 0),
                isAwakened() ? 1.8 : 1.2, 12, 14);
        strike(t, isAwakened() ? 1.8f : 1.4f);
        // Pushes the target 0.9 along d and 0.4 upward.
        t.m_20256_(d.m_82490_(0.9).m_82520_(0, 0.4, 0));
        t.f_19864_ = true;
        sl.m_5594_(null, t.m_20183_(), SoundEvents.f_11874_, SoundSource.NEUTRAL, 1.0f, 1.1f);
    }

    /** 周囲への爆炎。覚醒中は範囲と威力が増す。当たった数を返す。 */
    public int blast() {
        ServerLevel sl = (ServerLevel) this.m_9236_();
        double r = isAwakened() ? 5.5 : 3.5;
        this.triggerAnim("action", "special");
        SlashFx.blaze(sl, this.m_20182_().m_82520_(0, 0.6, 0),
                r, isAwakened() ? 28 : 18, 18);
        SlashFx.shock(sl, this.m_20182_().m_82520_(0, 1.0, 0),
                r * 0.6, 14, FIRE, 8);
        int n = 0;
        // The centre is raised 0.9 to cover body height. Each entity in range is struck once, and
        // n counts them.
        for (LivingEntity e : huntedAround(this.m_20182_().m_82520_(0, 0.9, 0), r)) {
            strike(e, isAwakened() ? 1.6f : 1.2f);
            n++;
        }
        sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.7f, 1.4f);
        return n;
    }

    public void awaken(ServerLevel sl) {
        this.f_19804_.m_135381_(AWAKENED, true);
        // Both effects last 1200 steps, which is one minute, at amplifier 1 with particles hidden.
        // calm removes the same two effects, so they end early.
        this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 20 * 60, 1, false, false));
        this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 20 * 60, 1, false, false));
        SlashFx.blaze(sl, this.m_20182_().m_82520_(0, 0.5, 0), 3.0, 30, 30);
        sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11705_, SoundSource.NEUTRAL, 1.2f, 0.6f);
        // Sends the action-bar message only to players within 40 blocks.
        for (ServerPlayer p : sl.m_6907_()) {
            if (p.m_20270_(this) < 40f)
                p.m_5661_(Component.m_237115_("message.quavovia.nezuko_awaken")
                        .m_130940_(ChatFormatting.RED), true);
        }
        // Clearing the target lets the target goals choose again under the wider awakened canHunt
        // rule.
        this.m_6710_(null);
    }

    /**
     * Resets the flag and removes the effects. The flames and the per-second healing stop because
     * they check isAwakened.
     */
    public void calm(ServerLevel sl) {
        this.f_19804_.m_135381_(AWAKENED, false);
        this.m_21195_(MobEffects.f_19596_);
        this.m_21195_(MobEffects.f_19600_);
    }

    /** 煙を出して消える。 */
    private void hide(ServerLevel sl) {
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_,
                this.m_20185_(), this.m_20186_() + 1, this.m_20189_(),
                20, 0.3, 0.6, 0.3, 0.02);
        // Removes the entity immediately, which is why the AI step returns right after hide.
        this.m_146870_();
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // Every landed melee hit plays the attack animation and sets the target on fire for 3.
        if (hit) { this.triggerAnim("action", "attack"); target.m_20254_(3); }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 炎によるダメージは受けない
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_5825_() { return true; } // 火に耐性がある

    /**
     * dist is a squared distance, so she despawns only when more than 128 blocks away.
     */
    @Override
    public boolean m_6785_(double dist) { return dist > 128 * 128; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "main" blends walk and idle with a transition of 4. "action" uses 0 and stops by
        // default, so it plays only what triggerAnim starts.
        controllers.add(new AnimationController<>(this, "main", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>(this, "action", 0,
                state -> software.bernie.geckolib.core.object.PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("special", SPECIAL));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
