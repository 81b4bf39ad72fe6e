package com.quavovia.boss;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.ModTags;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.entity.DemonEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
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
 * Nakime boss: fights until ~30% HP, then awakens and pulls every slayer within 24 blocks into the
 * Infinity Castle and vanishes. In castle mode she has 400 HP and collapses the castle when slain.
 */
public class NakimeEntity extends Monster implements GeoEntity {

    public static final float AWAKEN_RATIO = 0.3f;
    public static final double PULL_RADIUS = 24.0;
    public static final int AWAKEN_TICKS = 40;               // 2s of chords before the pull
    public static final int ABILITY_INTERVAL = 50;           // ~2.5s

    private static final EntityDataAccessor<Boolean> AWAKENED =
            SynchedEntityData.m_135353_(NakimeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CASTLE =
            SynchedEntityData.m_135353_(NakimeEntity.class, EntityDataSerializers.f_135035_);
    public static final double CASTLE_HEALTH = 400;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.m_237115_("entity.quavovia.nakime"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    private int awakenTimer = -1;
    private int abilityCooldown = ABILITY_INTERVAL;
    private int blinkCooldown;
    private int lonelyTicks;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.nakime.idle");
    private static final RawAnimation AWAKEN = RawAnimation.begin().thenPlay("animation.nakime.awaken")
            .thenLoop("animation.nakime.awake_idle");
    private static final RawAnimation STRUM = RawAnimation.begin().thenPlay("animation.nakime.strum");

    public NakimeEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 50;
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 220)
                .m_22268_(Attributes.f_22284_, 8)
                .m_22268_(Attributes.f_22281_, 4)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22277_, 40)
                .m_22268_(Attributes.f_22278_, 0.8);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(AWAKENED, false);
        this.f_19804_.m_135372_(CASTLE, false);
    }

    /**
     * Castle mode counts as awakened, so `awaken()` returns early and the awake animation plays.
     * Damage handling checks castle mode first, though.
     */
    public boolean isAwakened() { return this.f_19804_.m_135370_(AWAKENED) || isCastleMode(); }
    public boolean isCastleMode() { return this.f_19804_.m_135370_(CASTLE); }

    public void setCastleMode() {
        // Max health is raised before health is set, so the 400 is not cut down to the old 220
        // maximum.
        this.f_19804_.m_135381_(CASTLE, true);
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22100_(CASTLE_HEALTH);
        this.m_21153_((float) CASTLE_HEALTH);
        bossBar.m_6451_(BossEvent.BossBarColor.RED);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 24f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                DemonEntity::canTarget));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_) return super.m_6469_(source, amount);
        // damage that bypasses invulnerability always lands
        if (isCastleMode()) {
            // castle Nakime: demons can't hurt her, hits that can't slay demons deal 15%
            boolean absolute = source.m_269533_(DamageTypeTags.f_268738_);
            // The demon-attacker check comes before scaling, so demons deal nothing at any amount.
            if (!absolute && source.m_7639_() != null && ModTags.isDemon(source.m_7639_())) return false;
            if (!absolute && !DemonEntity.canBeSlainBy(source)) amount *= 0.15f;
            return super.m_6469_(source, amount);
        }
        // Outside the castle, once awakened, only hits that bypass invulnerability reach her.
        // Those hits still meet the demon check and the cap below.
        if (isAwakened() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (source.m_7639_() != null && ModTags.isDemon(source.m_7639_())) return false;
        if (!DemonEntity.canBeSlainBy(source)) amount *= 0.2f;
        // This cap leaves her at 1 or more. At 10 health a 30-point hit becomes 9; at 1 health or
        // less it becomes 0, and the max stops the amount going negative.
        amount = Math.min(amount, Math.max(0f, m_21223_() - 1f)); // a non-absolute hit can't outright kill her
        boolean r = super.m_6469_(source, amount);
        // Awakening is checked only after a hit lands. With the base 220 max health she awakens
        // once health drops below 66.
        if (r && !isAwakened() && m_21223_() < m_21233_() * AWAKEN_RATIO) awaken();
        return r;
    }

    /** Called when she crosses the threshold: freezes her AI and starts the countdown to the castle pull */
    public void awaken() {
        if (isAwakened()) return;
        this.f_19804_.m_135381_(AWAKENED, true);
        awakenTimer = AWAKEN_TICKS;
        this.m_21557_(true);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, m_20183_(), SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 3f, 0.5f);
            sl.m_5594_(null, m_20183_(), SoundEvents.f_11880_, SoundSource.HOSTILE, 1f, 0.6f);
            for (ServerPlayer p : playersAround(sl, PULL_RADIUS))
                p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, AWAKEN_TICKS * 2, 0));
        }
    }

    /** @return the players pulled (all eligible slayers within PULL_RADIUS) */
    public int pullIntoCastle() {
        if (!(m_9236_() instanceof ServerLevel sl)) return 0;
        int n = 0;
        for (ServerPlayer p : playersAround(sl, PULL_RADIUS)) {
            SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
            // Spectators, non-slayers and players without slayer data are skipped. Only successful
            // entries are counted.
            if (d != null && d.isSlayer() && !p.m_5833_() && InfinityCastle.enter(p, d)) n++;
        }
        // NPCs are pulled before vanish() removes her, because the NPC search measures distance
        // from her position.
        lastPulledNpcs = pullNpcs(sl);
        vanish();
        return n;
    }

    // ---- test seams: an injected player set (null = production path) ----
    /** set by a game test to exercise pullIntoCastle with a chosen set of players */
    @Nullable public static List<? extends ServerPlayer> TEST_PLAYERS;
    /** how many companions the last pull carried */
    public static int lastPulledNpcs;

    /** Carries up to 8 nearby slayer NPCs into the castle, placed in a ring around the stage. */
    private int pullNpcs(ServerLevel sl) {
        var castle = sl.m_7654_().m_129880_(ModDimensions.INFINITY_CASTLE);
        // If the castle level is missing or cannot be built, no NPC is moved and 0 is returned.
        if (castle == null || !InfinityCastle.ensureBuilt(castle)) return 0;
        var npcs = sl.m_6443_(SlayerNpcEntity.class,
                m_20191_().m_82400_(PULL_RADIUS), e -> e.m_6084_() && e.m_20270_(this) <= PULL_RADIUS);
        int n = 0;
        for (var e : npcs) {
            // NPCs beyond the eighth successful teleport stay behind.
            if (n >= 8) break;
            // `n` rises only on a successful teleport, so a failed NPC leaves its slot for the
            // next one. For example, n=0 lands at (STAGE.x+3.5, STAGE.z+0.5) and n=2 at
            // (STAGE.x+0.5, STAGE.z+3.5).
            double a = 2 * Math.PI * n / 8.0; // ring of radius 3 around the stage centre
            double x = InfinityCastle.STAGE.m_123341_() + 0.5 + Math.cos(a) * 3;
            double z = InfinityCastle.STAGE.m_123343_() + 0.5 + Math.sin(a) * 3;
            sl.m_8767_(ParticleTypes.f_123760_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 30, 0.3, 0.8, 0.3, 0.3);
            e.m_147271_();
            e.m_21530_();
            if (e.m_264318_(castle, x, InfinityCastle.STAGE.m_123342_(), z, Set.of(), e.m_146908_(), 0f)) n++;
        }
        return n;
    }

    /** She fades: plays the vanish effects and is removed without dying */
    public void vanish() {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_5594_(null, m_20183_(), SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 2f, 0.7f);
            sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1, m_20189_(), 60, 0.5, 1, 0.5, 0.4);
            // if this was the roaming Nakime, the slot is free again
            CastleProgress prog = CastleProgress.get(sl.m_7654_());
            // The slot is cleared only when it holds this entity's UUID, so another Nakime's claim
            // is kept.
            if (m_20148_().equals(prog.wildNakime())) prog.setWildNakime(null);
        }
        this.m_146870_();
    }

    private List<ServerPlayer> playersAround(ServerLevel sl, double r) {
        // An injected list replaces only the source. The alive, same-level and distance filters
        // below still apply, so players in other levels are dropped.
        var src = TEST_PLAYERS != null ? TEST_PLAYERS : sl.m_6907_();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : src) if (p.m_6084_() && p.m_9236_() == sl && p.m_20270_(this) <= r) out.add(p);
        return out;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_ || !m_6084_()) return;
        ServerLevel sl = (ServerLevel) m_9236_();
        // In castle mode the max is 400, so the bar shows the share of that.
        bossBar.m_142711_(m_21223_() / m_21233_());

        if (awakenTimer >= 0) {
            if (f_19797_ % 4 == 0)
                sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.5, m_20189_(), 20, 3, 1, 3, 0.05);
            // The post-decrement runs the pull on the 41st tick (timer 40 down to 0). The timer
            // then sits at -1, so this branch stops; the pull also removes her.
            if (awakenTimer-- == 0) pullIntoCastle();
            // While the countdown runs, the roaming checks, blink and abilities are all skipped.
            return;
        }
        // roaming Nakime: single occupancy, and she leaves when the sun would burn her
        if (f_19797_ % 20 == 0 && !isCastleMode()) {
            CastleProgress prog = CastleProgress.get(sl.m_7654_());
            // If another entity's UUID holds the roaming slot, she is removed without vanish
            // effects and the slot is left alone. With an empty slot she stays but does not claim
            // it here.
            if (prog.wildNakime() != null && !prog.wildNakime().equals(m_20148_())) { m_146870_(); return; }
            if (m_21527_()) { vanish(); return; }
            // These checks run every 20 ticks, so the counter grows in steps of 20. It passes 2400
            // on the 121st check in a row with no player within 96.
            lonelyTicks = sl.m_45930_(this, 96) == null ? lonelyTicks + 20 : 0;
            if (lonelyTicks > 2400) { vanish(); return; } // bored after 2 minutes without a player nearby
        }

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        this.m_21563_().m_24960_(target, 30, 30);
        if (blinkCooldown > 0) blinkCooldown--;
        // Blinking needs the target within 5 blocks and then waits 80 ticks.
        if (m_20270_(target) < 5 && blinkCooldown == 0) { blinkAway(target); blinkCooldown = 80; }
        // The pre-decrement runs even when the target is far, so the cooldown stays at or below 0
        // and fires as soon as the target comes within 28.
        if (--abilityCooldown <= 0 && m_20270_(target) < 28) {
            // castle Nakime acts faster
            abilityCooldown = isCastleMode() ? 35 : ABILITY_INTERVAL;
            if (isCastleMode()) {
                // castle Nakime: crush, push, stage drop, summon, darkness
                int roll = f_19796_.m_188503_(10);
                // Castle odds out of 10 rolls: crush 3, push 3, stage drop 2, summon 1, darkness 1
                // (roll 9 gives 2, which the default case handles).
                int arm = roll < 3 ? 3 : roll < 6 ? 4 : roll < 8 ? 5 : roll < 9 ? 0 : 2;
                useAbility(target, arm);
                return;
            }
            int roll = f_19796_.m_188503_(10);
            // Roaming odds out of 10 rolls: crush 3, push 3, summon 2, throw 1, darkness 1.
            int arm = roll < 3 ? 3 : roll < 6 ? 4 : roll < 8 ? 0 : roll < 9 ? 1 : 2;
            useAbility(target, arm);
        }
    }

    /**
     * @param which 0 summon demons, 1 throw the target away, 3 crush doors, 4 push doors,
     *              5 drop the target onto the castle stage, anything else darkness and slowness
     */
    public void useAbility(LivingEntity target, int which) {
        ServerLevel sl = (ServerLevel) m_9236_();
        this.triggerAnim("strum", "strum");
        sl.m_5594_(null, m_20183_(), SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE,
                2f, 0.6f + f_19796_.m_188501_() * 0.3f);
        // Arrow cases never fall through, so the default placed before cases 3 to 5 still catches
        // only unlisted values such as 2.
        switch (which) {
            case 0 -> { // up to 2 demons around the target, as long as fewer than 6 are within 24
                int near = sl.m_45976_(DemonEntity.class, m_20191_().m_82400_(24)).size();
                // `near` is counted once before the loop. With 5 demons nearby only one spawns;
                // with 6 or more none do.
                for (int i = 0; i < 2 && near + i < 6; i++) {
                    DemonEntity d = ModEntities.DEMON.get().m_20615_(sl);
                    if (d == null) continue;
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    int x = (int) (target.m_20185_() + Math.cos(a) * 4), z = (int) (target.m_20189_() + Math.sin(a) * 4);
                    // In the castle the maze is stacked above the stage, so the heightmap is its
                    // roof: the demons come at the target's own level instead.
                    int y = isCastleMode() ? target.m_20183_().m_123342_()
                            : sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    d.m_7678_(x + 0.5, y, z + 0.5, f_19796_.m_188501_() * 360, 0);
                    d.m_6710_(target);
                    sl.m_7967_(d);
                    sl.m_8767_(ParticleTypes.f_123760_, x + 0.5, y + 1, z + 0.5, 30, 0.3, 0.8, 0.3, 0.2);
                }
            }
            case 1 -> { // moves the target 7 blocks away in a random direction
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double x = target.m_20185_() + Math.cos(a) * 7, z = target.m_20189_() + Math.sin(a) * 7;
                int y = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) x, (int) z);
                sl.m_8767_(ParticleTypes.f_123760_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 30, 0.3, 0.8, 0.3, 0.3);
                target.m_6021_(x, y + 4, z); // a drop from 4 blocks above the ground
                target.f_19789_ = 0;
            }
            default -> { // darkness and slowness for everyone nearby
                for (ServerPlayer p : playersAround(sl, 14)) {
                    if (DemonLogic.isDemonPlayer(p)) continue; // demon players are spared
                    p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                }
            }
            case 3 -> ShojiDoors.castCrush(this, target);
            case 4 -> ShojiDoors.castPush(this, target);
            case 5 -> { // drops the target above a random spot on the castle stage
                // The target lands up to 7 blocks either side of the stage centre and 10 blocks
                // above it.
                double x = InfinityCastle.STAGE.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 14;
                double z = InfinityCastle.STAGE.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5) * 14;
                sl.m_8767_(ParticleTypes.f_123760_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 30, 0.3, 0.8, 0.3, 0.3);
                target.m_6021_(x, InfinityCastle.STAGE.m_123342_() + 10, z);
            }
        }
    }

    private void blinkAway(LivingEntity from) {
        Vec3 away = this.m_20182_().m_82546_(from.m_20182_()).m_82541_();
        // After 8 failed tries she stays put, but the caller still sets the 80-tick cooldown.
        for (int tries = 0; tries < 8; tries++) {
            // The heading points away from the target, give or take 0.8 radians. The radius of 9
            // to 14 is measured from the target, not from her.
            double a = Math.atan2(away.f_82481_, away.f_82479_) + (f_19796_.m_188500_() - 0.5) * 1.6;
            double r = 9 + f_19796_.m_188500_() * 5;
            double x = from.m_20185_() + Math.cos(a) * r, z = from.m_20189_() + Math.sin(a) * r;
            // In the castle she blinks from her own height (the heightmap there is the maze's
            // roof); the teleport drops her to the floor below and refuses a wall.
            double y = isCastleMode() ? m_20186_()
                    : m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) x, (int) z);
            if (this.m_20984_(x, y, z, true)) {
                m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 1.5f, 1.2f);
                return;
            }
        }
    }

    // ---- boss bar & save ----
    @Override
    public void m_6457_(ServerPlayer player) { super.m_6457_(player); bossBar.m_6543_(player); } // startSeenByPlayer

    @Override
    public void m_6452_(ServerPlayer player) { super.m_6452_(player); bossBar.m_6539_(player); } // stopSeenByPlayer

    @Override
    public void m_7380_(CompoundTag tag) { // save
        super.m_7380_(tag);
        tag.m_128379_("Awakened", this.f_19804_.m_135370_(AWAKENED));
        tag.m_128379_("CastleMode", isCastleMode());
    }

    @Override
    public void m_7378_(CompoundTag tag) { // load
        super.m_7378_(tag);
        // This runs after the saved state is loaded, so the saved health is put back once the
        // castle maximum is restored.
        if (tag.m_128471_("CastleMode")) {
            float saved = this.m_21223_();
            this.setCastleMode();
            this.m_21153_(saved);
        }
        if (tag.m_128471_("Awakened")) {
            this.f_19804_.m_135381_(AWAKENED, true);
            // A 10-tick countdown instead of 40, so the pull comes soon after reload.
            awakenTimer = 10; // a reloaded awake Nakime pulls shortly after loading
        }
    }

    @Override
    public boolean m_6785_(double dist) { return false; } // never despawns by distance

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Only a castle-mode Nakime collapses the castle when she dies; a roaming one does not.
        if (!m_9236_().f_46443_ && isCastleMode())
            collapseCastle((ServerLevel) m_9236_());
    }

    /** Marks the castle Nakime slain, sends every player in the castle out, clears the castle and
     *  spawns Muzan near the first slayer who ended up outside it. Returns how many were sent out. */
    public static int collapseCastle(ServerLevel castle) {
        CastleProgress prog = CastleProgress.get(castle.m_7654_());
        // The slain flag is set before anyone is moved, even if no players are in the castle.
        prog.setCastleNakimeSlain(true);
        int n = 0;
        ServerPlayer first = null;
        for (ServerPlayer p : BossDirector.players(castle)) {
            SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
            if (d == null) continue;
            p.m_213846_(Component.m_237115_("message.quavovia.castle_collapse")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            InfinityCastle.leave(p, d);
            // Only a slayer who is no longer in the castle level after leaving counts as `first`.
            // `n` counts everyone with slayer data, whether or not they left.
            if (first == null && d.isSlayer() && p.m_9236_() != castle) first = p;
            n++;
        }
        BossDirector.clearCastle(castle);
        // Muzan appears only if some slayer actually left the castle.
        if (first != null) MuzanEntity.spawnNear(first);
        return n;
    }

    // ---- animation ----
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 5, state ->
                state.setAndContinue(isAwakened() ? AWAKEN : IDLE)));
        // Returning STOP keeps this controller idle until `triggerAnim` starts the strum.
        controllers.add(new AnimationController<>(this, "strum", 0, state -> PlayState.STOP)
                .triggerableAnim("strum", STRUM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12171_.m_203334_(); }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12171_.m_203334_(); }

    /** A surface position helper for callers placing her. */
    public static BlockPos surface(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }
}
