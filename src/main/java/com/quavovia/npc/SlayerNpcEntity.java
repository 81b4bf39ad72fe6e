package com.quavovia.npc;

import com.quavovia.boss.BossEntity;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.data.Breathing;
import com.quavovia.data.ModTags;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormKind;
import com.quavovia.form.Forms;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import org.jetbrains.annotations.Nullable;

/**
 * A Corps slayer NPC that hunts demons.
 *
 * <p>Fights in melee with a Nichirin blade, with slash effects added in
 * {@link #m_7327_}. Ranks with forms also run a {@link UseFormGoal} that fires
 * a {@link FormDef} of their breathing through a {@link FakePlayer} standin;
 * the body follows the standin while the form plays out, and mobs targeting
 * the standin are redirected to this entity.
 *
 * <p>Stats per tier come from {@link Rank}.
 */
public class SlayerNpcEntity extends PathfinderMob {

    /**
     * Per-rank numbers. maxForms caps how many allowed forms are taken in list order, and 99
     * leaves veterans effectively uncapped. formCooldown and windup are counted in AI ticks.
     */
    public enum Rank {
        /** No breathing, no forms. */
        ROOKIE("rookie", 24, 4.0, 0, 0, 0),
        /** Up to three forms of its breathing. */
        BREATHER("breather", 32, 5.0, 3, 150, 14),
        /** Every allowed form of its breathing. */
        VETERAN("veteran", 44, 6.5, 99, 100, 10);

        public final String id;
        final double health, attack;
        final int maxForms, formCooldown, windup;
        Rank(String id, double health, double attack,
             int maxForms, int formCooldown, int windup) {
            this.id = id; this.health = health; this.attack = attack;
            this.maxForms = maxForms; this.formCooldown = formCooldown; this.windup = windup;
        }
    }

    /** The breathings a non-rookie can be rolled with on spawn. */
    private static final Breathing[] POOL = {
            Breathing.WATER, Breathing.FLAME, Breathing.THUNDER, Breathing.WIND,
            Breathing.STONE, Breathing.MIST, Breathing.FLOWER, Breathing.INSECT,
            Breathing.SERPENT, Breathing.SOUND, Breathing.LOVE, Breathing.BEAST
    };

    /** UUIDs of the fake players used as form standins. */
    private static final Set<UUID> PROXY_IDS = new HashSet<>();

    /** The NPC that last took each standin. */
    private static final Map<FakePlayer, SlayerNpcEntity> PROXY_OWNERS = new HashMap<>();

    /** How many standin slots all NPCs share (each one hashes into a slot). */
    private static final int PROXY_POOL = 16;

    private final Rank rank;
    @Nullable protected Breathing breathing;

    private int formCooldown = 40;
    /** The live standin while a form is playing out. */
    @Nullable private FakePlayer proxy;
    private int followTicks;
    private Vec3 proxyLast = Vec3.f_82478_;

    public SlayerNpcEntity(EntityType<? extends PathfinderMob> type, Level level, Rank rank) {
        super(type, level);
        this.rank = rank;
        this.f_21364_ = 0; // no experience reward
    }

    public Rank rank() { return rank; }

    @Nullable
    public Breathing breathing() { return breathing; }

    public static AttributeSupplier.Builder attributes(Rank rank) {
        // Health and attack come straight from the rank. Only the two rank tests here separate
        // rookies and veterans from the other ranks.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, rank.health)
                .m_22268_(Attributes.f_22281_, rank.attack)
                .m_22268_(Attributes.f_22279_, rank == Rank.ROOKIE ? 0.29D : 0.31D)
                .m_22268_(Attributes.f_22277_, 28D)
                .m_22268_(Attributes.f_22284_, rank == Rank.VETERAN ? 4D : 2D);
    }

    // ---------------------------------------------------------------- sense

    /** Targeting rule: living demons and bosses; never creative or spectator players. */
    public static boolean isDemonFoe(LivingEntity e) {
        // Dead entities are never targets, even when tagged as demons.
        if (!e.m_6084_()) return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        return ModTags.isDemon(e) || e instanceof BossEntity || e instanceof NakimeEntity;
    }

    /** Forget which NPC took each standin. */
    public static void clearSession() { PROXY_OWNERS.clear(); }

    /** Is this entity one of our form standins? */
    public static boolean isProxy(Entity e) {
        // Matches only standins created by proxy(), not other fake players.
        return e instanceof FakePlayer && PROXY_IDS.contains(e.m_20148_());
    }

    // ------------------------------------------------------------------ AI

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Rookies flee demons once below 35% health.
        this.f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, LivingEntity.class, 12f, 1.0D, 1.35D,
                SlayerNpcEntity::isDemonFoe) {
            @Override
            public boolean m_8036_() {
                // Applies to rookies only. The health test runs before the parent check, so other
                // ranks never look for a flee path.
                return rank == Rank.ROOKIE
                        && m_21223_() < m_21233_() * 0.35f && super.m_8036_();
            }
        });
        // breathing forms, for ranks that have them
        this.f_21345_.m_25352_(2, new UseFormGoal());
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, SlayerNpcEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class,
                10, true, false, SlayerNpcEntity::isDemonFoe));
    }

    /**
     * Stops, faces the target for the rank's windup and then fires one form
     * through the standin.
     */
    private class UseFormGoal extends Goal {
        private int windup;

        UseFormGoal() { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            LivingEntity t = m_5448_();
            // Squared distance: 81 is 9 blocks for veterans and 49 is 7 blocks otherwise. Rookies
            // have maxForms 0 and a null breathing, so this never starts for them.
            return rank != null && rank.maxForms > 0 && formCooldown <= 0
                    && breathing != null && t != null && t.m_6084_()
                    && m_20280_(t) < (rank == Rank.VETERAN ? 81 : 49)
                    && m_142582_(t);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity t = m_5448_();
            // If the target dies or is lost mid-windup, the goal ends without firing. formCooldown
            // is left at zero, so it can start again at once.
            return windup > 0 && t != null && t.m_6084_();
        }

        @Override
        public void m_8056_() {
            windup = rank.windup;
            m_21573_().m_26573_();
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12320_,
                    SoundSource.HOSTILE, 0.8f, 0.6f);
        }

        /**
         * Ticked every game tick, so windup and formCooldown count the same ticks.
         */
        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            LivingEntity t = m_5448_();
            if (t == null) return;
            m_21563_().m_24960_(t, 60.0f, 60.0f);
            // Particles show on every third tick of the windup, e.g. a windup of 14 shows them at
            // 12, 9, 6 and 3.
            if (m_9236_() instanceof ServerLevel sl && windup % 3 == 0) {
                Vec3 m = m_146892_().m_82549_(
                        m_20154_().m_82490_(0.4));
                sl.m_8767_(ParticleTypes.f_123796_,
                        m.f_82479_, m.f_82480_ - 0.1, m.f_82481_, 2, 0.05, 0.05, 0.05, 0.01);
            }
            if (--windup <= 0) {
                useForm(t);
                // The cooldown is set even when useForm fires nothing, such as when no form is
                // allowed, so a failed attempt still waits.
                formCooldown = nextFormCooldown();
            }
        }
    }

    /**
     * Base plus 0 to 39 ticks. Breathers wait 150 to 189 ticks and veterans 100 to 139.
     */
    protected int nextFormCooldown() { return rank.formCooldown + m_217043_().m_188503_(40); }

    /** Excludes forms numbered 100 and up, final forms and sense forms. */
    protected boolean allowsForm(FormDef d) { return d.number() < 100 && !d.isFinal() && d.kind() != FormKind.SENSE; }

    /** Base damage that the striking form's multiplier scales. */
    protected double formAttack() { return rank.attack; }

    private List<FormDef> usableForms() {
        List<FormDef> out = new ArrayList<>();
        if (breathing == null) return out;
        // Keeps the first maxForms allowed forms in the order Forms.of returns them. A breather
        // gets the first three, not a random three.
        for (FormDef d : Forms.of(breathing)) {
            if (!allowsForm(d)) continue;
            out.add(d);
            if (out.size() >= rank.maxForms) break;
        }
        return out;
    }

    private FakePlayer proxy(ServerLevel level) {
        // Standins are shared: each NPC hashes into one of PROXY_POOL profiles, moving on to the
        // next slot while another living NPC is still following that slot's standin.
        int base = Math.floorMod(m_20148_().hashCode(), PROXY_POOL);
        FakePlayer fp = null;
        for (int i = 0; i < PROXY_POOL; i++) {
            int slot = (base + i) % PROXY_POOL;
            // The name-based UUID is the same on every call for a slot, so PROXY_IDS never holds
            // more than PROXY_POOL entries.
            UUID id = UUID.nameUUIDFromBytes(("krds_slayer_npc_" + slot).getBytes());
            FakePlayer c = FakePlayerFactory.get(level,
                    new GameProfile(id, "krds_slayer_" + slot));
            PROXY_IDS.add(c.m_20148_());
            if (fp == null) fp = c;
            SlayerNpcEntity owner = PROXY_OWNERS.get(c);
            if (owner == null || owner == this || owner.proxy != c || !owner.m_6084_()) {
                fp = c;
                break;
            }
        }
        PROXY_OWNERS.put(fp, this);
        return fp;
    }

    private void useForm(LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        List<FormDef> forms = usableForms();
        // Nothing to fire, e.g. every form of the breathing is final, sense or numbered 100 and
        // up.
        if (forms.isEmpty()) return;
        FormDef def = forms.get(m_217043_().m_188503_(forms.size()));

        FakePlayer fp = proxy(sl);
        // Place the standin on this entity, aimed at the target's eyes.
        Vec3 to = target.m_146892_().m_82546_(m_146892_());
        // Converts the eye-to-eye vector into a yaw angle. A target straight along +z gives
        // atan2(1, 0) = 90 degrees, minus 90, which is yaw 0.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180D / Math.PI)) - 90F;
        // Pitch is negative when the target is above. A target 1 block up and 1 block away
        // horizontally gives -45.
        float pitch = (float) -(Mth.m_14136_(to.f_82480_,
                Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180D / Math.PI));
        fp.m_7678_(m_20185_(), m_20186_(), m_20189_(), yaw, pitch);
        fp.m_5616_(yaw);
        // Zeroed so motion left over from an earlier form doesn't carry into this one.
        fp.m_20256_(Vec3.f_82478_);
        fp.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        m_146922_(yaw);
        m_5616_(yaw);

        // Set before performAs so the body and mob retargeting can track whatever the form does to
        // the standin.
        proxy = fp;
        proxyLast = fp.m_20182_();
        followTicks = 40; // the body follows the standin for 2s
        m_6674_(InteractionHand.MAIN_HAND);
        // Damage is the base attack times the form multiplier, e.g. a veteran's 6.5 with a 1.5
        // multiplier gives 9.75.
        FormExecutor.performAs(fp, def, (float) (formAttack() * def.mult()));
        followProxy(); // snap onto the standin right away
    }

    /**
     * Moves the body to wherever the form carried the standin, and redirects
     * mobs that target or were hurt by the standin to this entity.
     */
    private void followProxy() {
        if (proxy == null) return;
        Vec3 pp = proxy.m_20182_();
        // The body moves only if the standin moved more than 0.3 blocks (0.09 squared) since the
        // last check and is still within 20 blocks (400 squared).
        if (pp.m_82557_(proxyLast) > 0.09 && pp.m_82557_(m_20182_()) < 400) {
            m_7678_(pp.f_82479_, pp.f_82480_, pp.f_82481_, proxy.m_146908_(), m_146909_());
            f_19789_ = 0;
        }
        // Updated every call, so the 0.3 block test compares against the previous check, not the
        // start of the form.
        proxyLast = pp;
        // Mobs within 16 blocks that chose the standin as their target or attacker are turned onto
        // this entity instead.
        for (Mob m : m_9236_().m_45976_(Mob.class, m_20191_().m_82400_(16))) {
            if (m.m_5448_() == proxy) m.m_6710_(this);
            if (m.m_21188_() == proxy) m.m_6703_(this);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Cooldown and standin following run on the server only.
        if (m_9236_().f_46443_) return;
        if (formCooldown > 0) formCooldown--;
        if (followTicks > 0) {
            followTicks--;
            followProxy();
            // After the 40 ticks run out the standin is dropped and no longer followed.
            if (followTicks == 0) proxy = null;
        }
    }

    // -------------------------------------------------------------- VFX ---

    /**
     * A successful melee hit adds a slash arc in the breathing's colour and a
     * sweep sound; the damage itself is the vanilla attack.
     */
    @Override
    public boolean m_7327_(Entity target) {
        boolean ok = super.m_7327_(target);
        if (ok && m_9236_() instanceof ServerLevel sl) {
            Vec3 chest = m_20182_().m_82520_(0, 1.1, 0);
            Vec3 look = m_20154_();
            // With no breathing the arc uses a fixed colour.
            int color = breathing != null ? breathing.gaugeColor() : 0xFFE8EEF8;
            SlashFx.arc(sl, chest,
                    (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_)), 0f,
                    (m_217043_().m_188501_() - 0.5f) * 50f, 2.2, 0.5, 60, color, 8,
                    m_217043_().m_188499_());
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12317_,
                    SoundSource.HOSTILE, 0.7f, 1.1f);
        }
        return ok;
    }

    // ------------------------------------------------------------ persist -

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData out = super.m_6518_(level, difficulty, reason, data, tag);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        m_21409_(EquipmentSlot.MAINHAND, 0f); // he doesn't drop our blade
        // Rookies always keep a null breathing. A breathing that is already set is kept instead of
        // being rerolled.
        if (rank != Rank.ROOKIE && breathing == null) {
            breathing = POOL[level.m_213780_().m_188503_(POOL.length)];
        }
        return out;
    }

    /**
     * Natural spawns pass the mob rules, a 1-in-5 roll, and only while fewer
     * than two slayer NPCs are within 64 blocks.
     */
    public static boolean checkSpawnRules(EntityType<? extends SlayerNpcEntity> type,
                                          ServerLevelAccessor level, MobSpawnType reason,
                                          BlockPos pos,
                                          RandomSource random) {
        // Spawns that are neither NATURAL nor CHUNK_GENERATION skip the mob rules, the roll and
        // the crowd cap.
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) {
            return true; // non-natural spawns always pass
        }
        if (!Mob.m_217057_(type, level, reason, pos, random)) return false;
        if (random.m_188503_(5) != 0) return false; // 1/5 of every natural roll
        // The box reaches 64 blocks in every direction from pos. A third slayer won't spawn there,
        // but the first two can.
        return level.m_45976_(SlayerNpcEntity.class,
                new AABB(pos).m_82400_(64)).size() < 2;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Interaction does nothing, so the NPC can't be used by right-click.
        return InteractionResult.PASS;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The key is left out when breathing is null, so a rookie saves without it.
        if (breathing != null) tag.m_128359_("Breathing", breathing.id());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // When the key is absent, breathing keeps its current value.
        if (tag.m_128441_("Breathing")) breathing = Breathing.byId(tag.m_128461_("Breathing"));
    }

    // ------------------------------------------------------------- test rig

    /** Test hook: set the breathing directly. */
    public void setBreathingForTest(@Nullable Breathing b) { this.breathing = b; }

    /** Test hook: how many forms the rank may use right now. */
    public int usableFormCount() { return usableForms().size(); }

    /** Test hook: fire one form at a target immediately. */
    public void forceForm(LivingEntity target) { useForm(target); }
}
