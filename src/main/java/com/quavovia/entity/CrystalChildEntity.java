package com.quavovia.entity;

import com.quavovia.data.ModTags;
import com.quavovia.fx.SlashFx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Crystal Child — a summoned crystal that follows its owner and, on a slow cycle, casts a random
 * frost attack at whatever its owner is fighting.
 *
 * <p>It takes reduced damage from ordinary sources. It shatters when its lifetime runs out, when it
 * has been without an owner for too long, or when it stands in open daylight.
 */
public class CrystalChildEntity extends TamableAnimal implements GeoEntity {

    /** Default lifetime on the field in ticks (30 seconds). */
    public static final int LIFETIME = 600;
    /** Ticks between attack casts once a target is found (cast cycle). */
    public static final int CAST_INTERVAL = 50;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.boss.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.boss.walk");
    private static final RawAnimation CAST = RawAnimation.begin().thenPlay("animation.boss.cast");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int lifeLeft = LIFETIME;
    private int ownerMissing;
    /**
     * The first cast attempt comes 20 ticks after spawn.
     */
    private int castCooldown = 20;
    /** The damage of the art that spawned it — carried into every cast. */
    private float artDamage = 4.0F;

    public CrystalChildEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Only the class's own tick handler and timers apply from here on.
        this.f_21364_ = 0; // Drops no experience
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 24.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    /** Called once at spawn by the summoning ability. */
    public void bind(Player owner, float damage, int lifetime) {
        // Lifetime and damage replace the defaults of 600 and 4.0 only when this is called.
        this.m_21816_(owner.m_20148_());
        this.artDamage = damage;
        this.lifeLeft = lifetime;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new FollowOwnerGoal(this, 1.2, 5.0F, 2.0F, false));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
    }

    /**
     * Picks a target without any command: whoever last hurt the owner, whoever the owner recently
     * attacked, or any nearby mob targeting the owner — within 14 blocks for the first two.
     */
    @Nullable
    LivingEntity pickTarget() {
        LivingEntity owner = this.m_269323_();
        if (owner == null) return null;
        LivingEntity t = owner.m_21188_();
        // Squared distances are compared, so 14 × 14 means within 14 blocks.
        if (isFoe(t) && t.m_20280_(this) < 14 * 14) return t;
        t = owner.m_21214_();
        if (isFoe(t) && t.m_20280_(this) < 14 * 14
                && owner.f_19797_ - owner.m_21215_() < 200) return t;   // attacker memory: 10s
        // Any mob near the owner that is targeting the owner.
        var threats = this.m_9236_().m_6443_(Mob.class,
                new AABB(owner.m_20183_()).m_82400_(12),
                m -> m.m_5448_() == owner && isFoe(m));
        // When several mobs threaten the owner, the first in query order is taken.
        return threats.isEmpty() ? null : threats.get(0);
    }

    boolean isFoe(@Nullable LivingEntity e) {
        if (e == null || !e.m_6084_() || e == this || e == this.m_269323_()) return false;
        // Other crystal children and demons are never attacked.
        if (e instanceof CrystalChildEntity || ModTags.isDemon(e)) return false; // its own kind
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic below runs only on the server, which is what makes the level cast valid.
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();

        // Count the ticks spent without an owner.
        if (this.m_269323_() == null) ownerMissing++; else ownerMissing = 0;

        // Daylight under the open sky melts the crystal.
        boolean sun = level.m_46461_() && level.m_45527_(this.m_20183_()) && level.m_6042_().f_223549_();
        // Pre-decrement means a lifetime of 600 shatters on the 600th tick, and a lifetime of 1 or
        // less shatters on the first. Forty-one ownerless ticks also shatter it.
        if (--lifeLeft <= 0 || ownerMissing > 40 || sun) {
            shatter(level);
            // Returning here keeps a shattered crystal from casting on the same tick.
            return;
        }

        // The faintest cold breath above it.
        if (this.f_19797_ % 10 == 0) {
            level.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 0.8,
                    this.m_20189_(), 2, 0.3, 0.4, 0.3, 0.01);
        }

        // The autonomous cast cycle — it needs no command.
        if (--castCooldown <= 0) {
            LivingEntity target = pickTarget();
            if (target != null) {
                this.m_21563_().m_148051_(target);
                castAt(level, target);
                // A hit waits the full 50-tick cycle. Finding no target only waits 10 before
                // looking again.
                castCooldown = CAST_INTERVAL;
            } else {
                castCooldown = 10;
            }
        }
    }

    /** A frost art picked at random, thrown at the target. */
    public void castAt(ServerLevel level, LivingEntity target) {
        // The controller and animation names must match the triggerable animation registered in
        // registerControllers.
        triggerAnim("action", "cast");
        Vec3 at = target.m_20182_();
        switch (this.f_19796_.m_188503_(3)) {
            case 0 -> { // small ice lotus
                SlashFx.iceLotus(level, at, 1.2, 8, 30);
                SlashFx.iceShards(level, at.m_82520_(0, 0.8, 0), 1.5, 12, 18);
            }
            case 1 -> SlashFx.icicles(level, at, 1.8, 8, 7.0, 28);   // falling ice
            default -> SlashFx.frostStream(level, this.m_20182_().m_82520_(0, 0.8, 0),
                    at.m_82520_(0, 1.0, 0), 0.6, 0.5, 1.2, 18);     // the summon's own breath
        }
        // The cast lands: damage, slow and freeze every foe around the target.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(2.2), this::isFoe)) {
            // Resetting this lets each cast land even on a foe hit moments ago.
            e.f_19802_ = 0;
            e.m_6469_(this.m_269291_().m_269333_(this), artDamage);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2));
            // Math.max keeps whichever is larger, so an existing higher value is never lowered.
            e.m_146917_(Math.max(e.m_146888_(), e.m_146891_() + 40));
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11983_, SoundSource.HOSTILE, 0.6F, 1.6F);
    }

    public void shatter(ServerLevel level) {
        SlashFx.iceShards(level, this.m_20182_().m_82520_(0, 0.8, 0), 1.6, 20, 18);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11983_, SoundSource.HOSTILE, 1.0F, 1.1F);
        this.m_146870_(); // removed without a death
    }

    /** Takes only 30% of damage, unless the source can slay demons or carries one of the exempt damage tags. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_ && !DemonEntity.canBeSlainBy(source)
                && !source.m_269533_(DamageTypeTags.f_268745_)
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // Ordinary hits are cut to 30%, so 10 damage becomes 3. The exemptions take full
            // damage.
            amount *= 0.3F;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS; // not a pet; no interaction
    }

    /** Cannot breed. */
    @Override
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false; // never despawns by distance
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // ownerMissing and castCooldown are not written. After loading they restart at 0 and 20.
        tag.m_128405_("CrystalLife", lifeLeft);
        tag.m_128350_("CrystalDamage", artDamage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Keys are optional on read. Data without them keeps the current values.
        if (tag.m_128441_("CrystalLife")) lifeLeft = tag.m_128451_("CrystalLife");
        if (tag.m_128441_("CrystalDamage")) artDamage = tag.m_128457_("CrystalDamage");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController(this, "main", 4, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // This controller plays nothing by default and only runs when the cast is triggered.
        controllers.add(new AnimationController(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("cast", CAST));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
