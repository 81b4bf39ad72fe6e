package com.quavovia.entity;

import com.quavovia.data.ModTags;
import com.quavovia.fx.SlashFx;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Shadow wolf summon — a {@link Wolf} subclass that uses the vanilla tame
 * owner for bound wolves, or a master UUID for hostile wolves. It attacks
 * whatever threatens or is fought by its owner (or master), never demons or
 * other shadow wolves, and dissolves after its lifetime, when its owner is
 * gone for too long, or in sunlight.
 */
public class ShadowWolfEntity extends Wolf {

    /** Default lifetime in ticks (30 s). */
    public static final int LIFETIME = 600;
    /**
     * Both bind methods and taming reset the wolf to this value through fixHealth, so every summon
     * starts at 18.
     */
    public static final double MAX_HEALTH = 18.0;

    private int lifeLeft = LIFETIME;
    /**
     * Counts server ticks in a row without a live anchor. It resets to 0 once one is found, so the
     * wolf only dissolves after more than 40 ticks in a row.
     */
    private int ownerMissing;

    /**
     * Master of a hostile wolf; non-null marks this wolf as hostile. Stored as
     * an ID so it survives saving.
     */
    @Nullable private UUID master;

    public ShadowWolfEntity(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        // No experience on death.
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder m_30425_() {
        return Wolf.m_30425_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.38)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    /** Summon as a follower of {@code owner}. */
    public void bind(Player owner, float attackDamage, int lifetime) {
        // master stays null here, so this wolf counts as bound rather than hostile.
        this.m_21816_(owner.m_20148_());
        AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22100_(attackDamage);
        fixHealth();
        this.lifeLeft = lifetime;
    }

    /**
     * Summon as a hostile wolf serving {@code master}, optionally starting on
     * {@code target}. The wolf stays untamed.
     */
    public void bindHostile(LivingEntity master, @Nullable LivingEntity target, float attackDamage, int lifetime) {
        this.master = master.m_20148_();
        AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22100_(attackDamage);
        fixHealth();
        this.lifeLeft = lifetime;
        // The target is set directly. pickTarget keeps it while it is still a foe and the master's
        // own target is not.
        if (target != null) this.m_6710_(target);
    }

    public boolean isMaster(Entity e) {
        return master != null && master.equals(e.m_20148_());
    }

    public boolean isHostile() {
        return master != null;
    }

    @Nullable
    private LivingEntity masterEntity() {
        if (master == null) return null;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return null;
        // Null when the master is not found in this level or is not alive. In the tick this counts
        // toward ownerMissing.
        return sl.m_8791_(master) instanceof LivingEntity le && le.m_6084_() ? le : null;
    }

    private void fixHealth() {
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        // Skipped when the base value already matches, so calling this again leaves current health
        // as it is.
        if (hp != null && hp.m_22115_() != MAX_HEALTH) {
            hp.m_22100_(MAX_HEALTH);
            this.m_21153_((float) MAX_HEALTH);
        }
    }

    @Override
    public void m_7105_(boolean tame) {
        super.m_7105_(tame);
        // The parent's handling can change the health attribute. Re-applying keeps every wolf at
        // MAX_HEALTH.
        fixHealth();
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.35, true));
        this.f_21345_.m_25352_(5, new FollowOwnerGoal(this, 1.25, 6.0f, 2.0f, false));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new GuardOwnerGoal(this));
    }

    /** Every 10 ticks picks a new target via {@link ShadowWolfEntity#pickTarget()}. */
    static final class GuardOwnerGoal extends Goal {
        private final ShadowWolfEntity wolf;
        private int scan;

        GuardOwnerGoal(ShadowWolfEntity wolf) {
            this.wolf = wolf;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            // Scans only on every 10th call. scan starts at 0, so the first call scans at once.
            if (--scan > 0) return false;
            scan = 10;
            LivingEntity next = wolf.pickTarget();
            // Returning false when the pick equals the current target stops the goal from
            // restarting on every scan.
            if (next == null || next == wolf.m_5448_()) return false;
            wolf.m_6710_(next);
            return true;
        }

        /**
         * The goal's work happens in m_8036_ and it never stays running, so the next scan can
         * still run.
         */
        @Override
        public boolean m_8045_() { return false; }
    }

    /**
     * Hostile wolves: the master's target, else the current target, else the
     * nearest player. Bound wolves: whoever hurt or was hit by the owner, else
     * a mob targeting the owner.
     */
    @Nullable LivingEntity pickTarget() {
        if (isHostile()) {
            LivingEntity m = masterEntity();
            // The master's target is only taken when it passes isFoe. A master fighting a demon or
            // another shadow wolf is ignored.
            if (m instanceof Mob mm && isFoe(mm.m_5448_())) return mm.m_5448_();
            if (isFoe(this.m_5448_())) return this.m_5448_();
            // Uses a 16-block radius. isFoe drops creative and spectator players, which leaves no
            // target.
            Player p = this.m_9236_().m_45930_(this, 16.0);
            return isFoe(p) ? p : null;
        }
        LivingEntity owner = this.m_269323_();
        if (owner == null) return null;
        LivingEntity t = owner.m_21188_();
        // The limit is 24 squared (576), so only foes within 24 blocks of the owner count.
        if (isFoe(t) && t.m_20280_(owner) < 24.0 * 24.0) return t;
        t = owner.m_21214_();
        // A stale hit is ignored: the tick gap must be under 200, which is 10 s at 20 ticks per
        // second.
        if (isFoe(t) && t.m_20280_(owner) < 24.0 * 24.0
                && owner.f_19797_ - owner.m_21215_() < 200) return t;
        List<Mob> threats = this.m_9236_().m_6443_(Mob.class,
                new AABB(owner.m_20183_()).m_82400_(12.0),
                candidate -> candidate.m_5448_() == owner && isFoe(candidate));
        // This is the first match in list order, not the nearest one.
        return threats.isEmpty() ? null : threats.get(0);
    }

    /**
     * A living target that is not this wolf, its owner, another shadow wolf,
     * a demon, or a creative/spectator player.
     */
    boolean isFoe(@Nullable LivingEntity e) {
        if (e == null || !e.m_6084_() || e == this || e == this.m_269323_())
            return false;
        if (e instanceof ShadowWolfEntity || ModTags.isDemon(e)) return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
            return false;
        return true;
    }

    /** Blocks vanilla owner-allegiance — we govern who is a foe ourselves. */
    @Override
    public boolean m_7757_(LivingEntity target, LivingEntity owner) {
        // The owner argument is ignored, so every decision goes through isFoe.
        return isFoe(target);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Lifetime, anchor checks and despawn run only on the server.
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Bound wolves follow their tame owner, hostile wolves their master.
        LivingEntity anchor = isHostile() ? masterEntity() : this.m_269323_();
        if (anchor == null) ownerMissing++;
        else ownerMissing = 0;
        // All three checks must hold for the sunlight condition. If any one fails, the wolf keeps
        // living.
        boolean sun = level.m_46461_() && level.m_45527_(this.m_20183_())
                && level.m_6042_().f_223549_();
        // Any of the three conditions ends the wolf. The return skips the trail for a wolf that
        // was just removed.
        if (--lifeLeft <= 0 || ownerMissing > 40 || sun) {
            vanish(level);
            return;
        }
        // The ambient trail runs only on every 6th tick of age.
        if (this.f_19797_ % 6 == 0)
            SlashFx.shadow(level, this.m_20182_(), 0.45, 0.9, 6, false, 7);
    }

    /** Shadow burst and sound, then despawn. */
    public void vanish(ServerLevel level) {
        SlashFx.shadow(level, this.m_20182_(), 0.6, 1.0, 12, true, 12);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_144213_, SoundSource.HOSTILE, 0.6f, 0.6f);
        this.m_146870_();
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && this.m_9236_() instanceof ServerLevel level) {
            SlashFx.shadowSlash(level, this.m_20182_().m_82520_(0, 0.5, 0),
                    this.m_146908_(), 0.0f, 70.0f, 1.1, 0.35, 70.0, 7,
                    this.f_19796_.m_188499_());
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the server, other damage is cut to a quarter, so 8 becomes 2. Sources passing
        // canBeSlainBy or carrying either tag deal full damage.
        if (!this.m_9236_().f_46443_
                && !DemonEntity.canBeSlainBy(source)
                && !source.m_269533_(DamageTypeTags.f_268745_)
                && !source.m_269533_(DamageTypeTags.f_268738_))
            amount *= 0.25f;
        return super.m_6469_(source, amount);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Always passes, so players get no interaction with this wolf.
        return InteractionResult.PASS;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_7848_(Animal other) {
        return false;
    }

    @Override
    @Nullable
    public Wolf m_142606_(ServerLevel level, AgeableMob other) {
        // Returns no offspring, so the wolf never produces young.
        return null;
    }

    @Override
    public boolean m_6785_(double distance) {
        // False for any distance. Removal is left to the lifetime, anchor and sunlight checks in
        // the tick.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("ShadowLife", lifeLeft);
        // Only hostile wolves write a master. On load, a wolf without the key stays bound.
        if (master != null) tag.m_128362_("ShadowMaster", master);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // When the key is missing, the field keeps its default of LIFETIME.
        if (tag.m_128441_("ShadowLife"))
            lifeLeft = tag.m_128451_("ShadowLife");
        if (tag.m_128403_("ShadowMaster"))
            master = tag.m_128342_("ShadowMaster");
    }
}
