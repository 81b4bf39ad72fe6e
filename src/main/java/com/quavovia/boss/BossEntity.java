/*
 * A shared base for ranked and unranked boss mobs, whose subclasses supply kind(), the attack
 * picker and the attack launcher. Each server tick the boss updates its bar and timers, and every
 * 20 ticks it may flee daylight, regenerate and run secondTick. It then swings in melee and, on a
 * cooldown, fires either a blood art through BossArts or a subclass attack. Incoming damage passes
 * the demon, downed and nichirin rules before an optional lethal-hit hook. On death, onDefeated
 * updates castle and structure progress and announces to nearby players, then BossDirector and
 * DeathFx run.
 */
package com.quavovia.boss;

import com.quavovia.data.ModTags;
import com.quavovia.entity.DemonEntity;
import com.quavovia.quest.StructureProgress;
import com.quavovia.registry.ModItems;
import com.quavovia.world.proc.Frame;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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
 * Shared base for every boss-tier demon: attribute data
 * ({@link BossKind}), a boss bar, melee AI, the nichirin law
 * (non-nichirin weapons hit far softer), home-bound encounters,
 * and the slain-broadcast when a boss falls.
 */
public abstract class BossEntity extends Monster implements GeoEntity {

    /**
     * The three looping animations are picked by the "main" controller, and the three play-once
     * ones are registered on the "action" controller under the names attack, cast and special.
     */
    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.boss.idle");
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.boss.walk");
    protected static final RawAnimation DOWN = RawAnimation.begin().thenLoop("animation.boss.down");
    protected static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.boss.attack");
    protected static final RawAnimation CAST = RawAnimation.begin().thenPlay("animation.boss.cast");
    protected static final RawAnimation SPECIAL = RawAnimation.begin().thenPlay("animation.boss.special");

    /**
     * While DOWNED is true, ChaseGoal will not start, regen stops, the tick returns before any
     * attack, ordinary damage is refused, m_6094_ returns false and "main" plays DOWN; only
     * subclasses can change it, through setDowned.
     */
    private static final EntityDataAccessor<Boolean> DOWNED =
            SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_135035_);
    /** Per-boss variant index, read via {@link #variant()}. */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(BossEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The bar is red for Upper Moons and pink for the rest, and the tick sets its progress to the
     * health fraction. Players are added in m_6457_ only for kinds that show the bar at once,
     * which in BossKind is only MUZAN.
     */
    protected final ServerBossEvent bossBar;

    /**
     * The initial 40 and later resets are not written to the tag, so a reloaded boss starts again
     * at 40.
     */
    protected int attackCooldown = 40;
    protected int meleeCooldown;
    /**
     * Set to 100 by each nichirin hit and lowered by one every server tick; regen is blocked while
     * it is above zero.
     */
    protected int noRegenTicks;
    /**
     * Written only on the legacy attack path; the blood-art path leaves it as it was.
     */
    protected int lastAttack = -1;     // id of the most recent legacy attack

    /** Home binding (structure kind, frame and seed); unset for wandering bosses. */
    @Nullable private String homeKind;
    @Nullable private Frame home;
    /**
     * Saved only together with homeKind and home, and restored only when the tag holds a
     * four-element Home array.
     */
    private long homeSeed;

    /**
     * kind() is called here, before subclass fields are initialised, so a subclass must return its
     * kind without reading instance state. The bar title is taken from m_5446_() once, at
     * construction.
     */
    protected BossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        m_21530_();
        this.f_21364_ = kind().isUpperMoon() ? 150 : 50;
        this.bossBar = new ServerBossEvent(m_5446_(),
                kind().isUpperMoon() ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PINK,
                BossEvent.BossBarOverlay.NOTCHED_10);
    }

    public abstract BossKind kind();

    /** Which attack index to use for the given target distance. */
    protected abstract int chooseAttack(LivingEntity target, double distance);

    /** Launch the chosen attack. */
    public abstract void performAttack(int id, LivingEntity target);

    /** How many distinct attack forms this boss has. */
    public abstract int attackCount();

    /**
     * Health, armor, damage and speed come straight from the kind, so AKAZA gets 760, 10, 12 and
     * 0.34. Upper Moons get 4.0 and 0.9 for the two tier-dependent attributes where other kinds
     * get 1.0 and 0.5, and one attribute is fixed at 40.0.
     */
    public static AttributeSupplier.Builder attributes(BossKind k) {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, k.health)
                .m_22268_(Attributes.f_22284_, k.armor)
                .m_22268_(Attributes.f_22285_, k.isUpperMoon() ? 4.0 : 1.0)
                .m_22268_(Attributes.f_22281_, k.damage)
                .m_22268_(Attributes.f_22279_, k.speed)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, k.isUpperMoon() ? 0.9 : 0.5);
    }

    // -- synced state ------------------------------------------------------------

    @Override
    protected void m_8097_() {
        // Both keys must be defined here, after super, before isDowned or variant can be read.
        super.m_8097_();
        f_19804_.m_135372_(DOWNED, false);
        f_19804_.m_135372_(VARIANT, 0);
    }

    public boolean isDowned() {
        return f_19804_.m_135370_(DOWNED);
    }

    protected void setDowned(boolean v) {
        f_19804_.m_135381_(DOWNED, v);
    }

    /** Variant index; 0 by default. */
    public int variant() {
        return f_19804_.m_135370_(VARIANT);
    }

    /**
     * There is no range check, so any int is synced and returned by variant().
     */
    public void setVariant(int v) {
        f_19804_.m_135381_(VARIANT, v);
    }

    /** Damage scaled from the kind's base attack damage. */
    public float dmg(double mult) {
        // The result is the kind's base damage times mult; KOKUSHIBO (base 14) with mult 1.5 gives
        // 21.0.
        return (float) (kind().damage * mult);
    }

    // -- home marker (home-bound bosses only) ------------------------------------

    /** Bind this boss to a home structure frame. */
    public void setHome(String kind, Frame frame, long seed) {
        // Nothing is checked for null. The tag is written only when both kind and frame are set,
        // and a non-null kind alone is enough to stop the daylight flee in the tick.
        this.homeKind = kind;
        this.home = frame;
        this.homeSeed = seed;
    }

    @Nullable
    public String homeKind() {
        return homeKind;
    }

    @Nullable
    public Frame home() {
        return home;
    }

    public long homeSeed() {
        return homeSeed;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // A boss with no home writes none of the three keys, so on reading it keeps homeKind and
        // home null and homeSeed 0.
        if (homeKind != null && home != null) {
            tag.m_128359_("HomeKind", homeKind);
            // The frame is stored as ox, oy, oz, dir, and the reader below rebuilds it in that
            // same order.
            tag.m_128385_("Home", new int[]{home.ox(), home.oy(), home.oz(), home.dir()});
            tag.m_128356_("HomeSeed", homeSeed);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("HomeKind")) {
            int[] h = tag.m_128465_("Home");
            // With a missing or wrong-length array the boss stays unhomed even though HomeKind was
            // present, and its next save drops the home keys.
            if (h.length == 4) {
                setHome(tag.m_128461_("HomeKind"),
                        new Frame(h[0], h[1], h[2], h[3]), tag.m_128454_("HomeSeed"));
            }
        }
    }

    // -- goals -------------------------------------------------------------------

    @Override
    protected void m_8099_() {
        // Lower numbers win. ChaseGoal at 2 claims MOVE and LOOK, so while it runs it shuts out
        // the stroll and look goals at 7 and 8.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new ChaseGoal(this));
        f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Targeting goes first to whoever hurt the boss, then to players that pass
        // DemonEntity::canTarget, and only for Lower Moons to villagers.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false, DemonEntity::canTarget));
        if (kind().isLowerMoon()) {
            f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        }
    }

    /** Preferred melee approach distance. */
    protected double preferredRange() {
        // ChaseGoal stops moving inside this range while the tick swings at any target under 3.0,
        // so the default 2.5 parks the boss within swing reach; an override of 3.0 or more keeps
        // it standing out of reach.
        return 2.5;
    }

    static class ChaseGoal extends Goal {
        private final BossEntity boss;

        ChaseGoal(BossEntity boss) {
            this.boss = boss;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // The goal starts only for a living target and a boss that is not downed.
            return boss.m_5448_() != null && boss.m_5448_().m_6084_() && !boss.isDowned();
        }

        @Override
        public void m_8037_() {
            LivingEntity t = boss.m_5448_();
            // The target is read again because it can be cleared between the start check and this
            // tick.
            if (t == null) {
                return;
            }
            boss.m_21563_().m_24960_(t, 30.0F, 30.0F);
            // Farther than preferredRange, the boss paths toward the target at speed 1.1; closer,
            // navigation is stopped and it only keeps facing the target.
            if (boss.m_20270_(t) > boss.preferredRange()) {
                boss.m_21573_().m_5624_(t, 1.1);
            } else {
                boss.m_21573_().m_26573_();
            }
        }
    }

    // -- tick --------------------------------------------------------------------

    @Override
    public void m_8107_() {
        super.m_8107_();
        // All logic below is server-only and skipped once the boss is no longer alive.
        if (m_9236_().f_46443_ || !m_6084_()) {
            return;
        }
        ServerLevel sl = (ServerLevel) m_9236_();
        // For example, 380 health out of 760 shows the bar half full.
        bossBar.m_142711_(m_21223_() / m_21233_());
        if (noRegenTicks > 0) {
            noRegenTicks--;
        }
        // These checks run when f_19797_ is a multiple of 20.
        if (f_19797_ % 20 == 0) {
            // Only kinds with burnsInSun (Lower Moons, mid-bosses and the spider family in
            // BossKind) and no home flee. The return skips the rest of the tick, since flee
            // removes the boss.
            if (kind().burnsInSun && m_21527_()
                    && homeKind == null) {
                // un-homed, caught in the daylight: flee
                flee();
                return;
            }
            // Each check adds kind().regen, so ENMU gains 0.8 per 20 ticks, and DOMA_DOLL with 0
            // never heals.
            if (noRegenTicks <= 0 && !isDowned() && m_21223_() < m_21233_()
                    && kind().regen > 0) {
                m_5634_(kind().regen);
            }
            // secondTick runs before the downed check below, so it still runs while the boss is
            // downed.
            secondTick();
        }
        if (isDowned()) {
            return;
        }
        LivingEntity target = m_5448_();
        // Without a living target the melee cooldown does not count down.
        if (target == null || !target.m_6084_()) {
            return;
        }
        double dist = m_20270_(target);
        if (meleeCooldown > 0) {
            meleeCooldown--;
        }
        // Basic melee swing whenever the target is in reach.
        if (dist < 3.0 && meleeCooldown == 0) {
            // This melee swing runs apart from the special attacks and repeats every 20 ticks
            // while the target is under 3.0 away.
            triggerAnim("action", "attack");
            m_7327_(target);
            meleeCooldown = 20;
        }
        // Blood-art state advances every tick.
        BossArts.tick(this);
        // attackCooldown is lowered on every tick that reaches here, even when the target is far
        // or fails m_142582_. It can go below zero, so the attack fires on the first tick the
        // target is within 24 and passes that check.
        if (--attackCooldown <= 0 && dist < 24.0 && m_142582_(target)) {
            // The blood-art path is taken only when the kind has an art and BossArts.ENABLED is
            // set; the animation plays only if BossArts.use returns true.
            if (kind().art() != null && BossArts.ENABLED) {
                if (BossArts.use(this, target)) {
                    triggerAnim("action", "attack");
                }
            } else {
                // Legacy per-boss attacks.
                int id = chooseAttack(target, dist);
                lastAttack = id;
                performAttack(id, target);
            }
            // The cooldown is reset on both paths, even when the art was not used. It becomes
            // kind().interval plus m_188503_(10) on f_19796_, with a base of 35 ticks for AKAZA.
            attackCooldown = kind().interval + f_19796_.m_188503_(10);
        }
    }

    /** Per-second boss behavior hook. */
    public void secondTick() {
    }

    public void flee() {
        // Particles, the chat notice to players within 48 blocks and the wild-slot release happen
        // only on the server; m_146870_ below runs in every case.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1, m_20189_(),
                    30, 0.4, 0.8, 0.4, 0.02);
            for (ServerPlayer p : sl.m_6907_()) {
                if (p.m_20270_(this) < 48) {
                    p.m_213846_(Component.m_237110_(
                            "message.quavovia.boss_fled", m_5446_())
                            .m_130940_(ChatFormatting.GRAY));
                }
            }
            CastleProgress prog = CastleProgress.get(sl.m_7654_());
            // The slot is cleared only if it holds this boss's m_20148_ id, so another boss's
            // claim is left alone.
            if (m_20148_().equals(prog.wildLowerMoon())) {
                prog.setWildLowerMoon(null);   // free the wild slot
            }
        }
        m_146870_();
    }

    // -- combat & death ----------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the client the amount goes to super unchanged, without the rules below.
        if (m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }
        // Damage carrying this tag skips the nichirin law below.
        boolean absolute = source.m_269533_(DamageTypeTags.f_268738_);
        // Demons never fight other demons.
        if (!absolute && source.m_7639_() != null
                && ModTags.isDemon(source.m_7639_())) {
            // The refusal covers any source whose m_7639_ entity ModTags marks as a demon, unless
            // the damage is absolute.
            return false;
        }
        // Downed bosses take no ordinary damage.
        if (!absolute && isDowned()) {
            return false;
        }
        // Hits that DemonEntity.canBeSlainBy accepts keep their full amount and pause regen. Any
        // other hit is scaled, so 20 damage becomes 3.0 on an Upper Moon, 2.0 on Muzan and 6.0 on
        // the rest.
        if (!absolute) {
            if (DemonEntity.canBeSlainBy(source)) {
                noRegenTicks = 100;   // nichirin hits pause regeneration
            } else {
                amount *= kind().nonNichirinMult();
            }
        }
        // A lethal ordinary hit may be absorbed by onLethal.
        if (!absolute && amount >= m_21223_() && onLethal(source)) {
            // The hit is reported as taken although super never applies it, so health stays where
            // it was.
            return true;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Called when an incoming hit would kill the boss outright. Return
     * {@code true} to survive the blow (the hit is absorbed); return
     * {@code false} to let the boss die normally.
     */
    protected boolean onLethal(DamageSource source) {
        return false;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // super runs first, then the client returns. onDefeated runs before BossDirector is told
        // and before DeathFx plays.
        super.m_6667_(source);
        if (m_9236_().f_46443_) {
            return;
        }
        onDefeated();
        BossDirector.onBossDefeated(this);
        if (m_9236_() instanceof ServerLevel dsl) {
            DeathFx.play(dsl, this);
        }
    }

    protected void onDefeated() {
        // The cast holds because this is reached from the death handler only after the client
        // check; a subclass calling it elsewhere must be on the server.
        ServerLevel sl = (ServerLevel) m_9236_();
        CastleProgress prog = CastleProgress.get(sl.m_7654_());
        if (m_20148_().equals(prog.wildLowerMoon())) {
            prog.setWildLowerMoon(null);
        }
        // Structure progress is told only for bosses whose home was set and, after a reload,
        // restored.
        if (homeKind != null && home != null) {
            StructureProgress.get(sl.m_7654_())
                    .onBossSlain(this);
        }
        // Chamber index is 6 - moon, so AKAZA (moon 3) marks 3, and DAKI and GYUTARO both mark 0;
        // KAIGAKU gets its own chamber. The message shows slainCount read after marking.
        if (countsForChamber()) {
            prog.setUpperMoonSlain(kind().chamberIndex());
            announce(sl, Component.m_237110_("message.quavovia.upper_slain",
                    m_5446_(), prog.slainCount())
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            if (prog.allUpperMoonsSlain()) {
                announce(sl, Component.m_237115_("message.quavovia.all_upper_slain")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
            }
        } else if (kind().isLowerMoon()) {
            announce(sl, Component.m_237110_("message.quavovia.lower_slain",
                    m_5446_()).m_130940_(ChatFormatting.GOLD));
        }
        // Only moon-0 kinds reach this sound, including MUZAN, which is neither a Lower nor an
        // Upper Moon.
        if (!kind().isLowerMoon() && !kind().isUpperMoon()) {
            sl.m_5594_(null, m_20183_(), SoundEvents.f_12556_,
                    SoundSource.HOSTILE, 0.6F, 1.4F);
        }
    }

    protected boolean countsForChamber() {
        return kind().isUpperMoon();
    }

    /**
     * Players within 96 blocks get the message, twice the 48-block radius of the flee notice.
     */
    protected void announce(ServerLevel sl, Component msg) {
        for (ServerPlayer p : sl.m_6907_()) {
            if (p.m_20270_(this) < 96) {
                p.m_213846_(msg);
            }
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // Moon-0 kinds drop nothing extra; Lower Moons drop one crystal and one ingot, Upper Moons
        // three of each.
        super.m_7472_(source, looting, recentlyHit);
        // Ranked Moons drop scarlet materials; Upper Moons drop more.
        if (kind().moon == 0) {
            return;
        }
        int n = kind().isUpperMoon() ? 3 : 1;
        m_19983_(new ItemStack(ModItems.SCARLET_CRYSTAL.get(), n));
        m_19983_(new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), n));
    }

    // -- boss bar & hostility ----------------------------------------------------

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Only kinds that show their bar from the start add the player here.
        if (kind().showsBossBar()) {
            bossBar.m_6543_(player);
        }
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        // Removal is unconditional, so a player added to the bar by any path leaves it here.
        bossBar.m_6539_(player);
    }

    /** Bosses never despawn by distance. */
    @Override
    public boolean m_6785_(double dist) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        // Returns false while downed and true otherwise.
        return !isDowned();
    }

    // -- helpers for subclass AI -------------------------------------------------

    protected Vec3 toward(LivingEntity t) {
        // The vector is horizontal, not normalised, and has length equal to the horizontal
        // distance; it is zero when both stand at the same x and z.
        return new Vec3(t.m_20185_() - m_20185_(), 0, t.m_20189_() - m_20189_());
    }

    protected Vec3 chest() {
        // The point sits at 55% of the boss's m_20206_ height above its position.
        return m_20182_().m_82520_(0, m_20206_() * 0.55, 0);
    }

    // -- sounds & animation ------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12598_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12557_;
    }

    @Override
    protected float m_6121_() {
        // Applies to every boss sound above unless a subclass overrides it.
        return 0.6F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // DOWN takes precedence over movement; otherwise WALK or IDLE follows state.isMoving(),
        // with a 4-tick transition.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            if (isDowned()) {
                return state.setAndContinue(DOWN);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // This controller returns STOP on its own, so it plays only when triggerAnim names one of
        // the three registered animations.
        controllers.add(new AnimationController<>(this, "action", 0,
                state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("cast", CAST)
                .triggerableAnim("special", SPECIAL));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The model name is the lower-cased enum name, so HAND_DEMON gives "hand_demon".
     */
    public String modelName() {
        return kind().id();
    }
}
