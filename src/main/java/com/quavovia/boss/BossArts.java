/*
 * Lets bosses cast blood-art skills by driving a pooled fake player in their place. use or
 * useSkill calls cast, which aims and fires the proxy, passes its beneficial effects to the boss
 * and opens a follow window. tick then keeps moving the boss to wherever the proxy ends up. OWNERS
 * links each proxy to its last caster, and STATES holds per-boss cooldowns; clear empties both.
 */
package com.quavovia.boss;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonSkill;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import org.jetbrains.annotations.Nullable;

public final class BossArts {

    public static boolean ENABLED = true;

    /**
     * Bosses hash into 32 proxy slots, so two bosses can share one fake player; OWNERS keeps
     * whichever cast last.
     */
    static final int POOL = 32;
    /**
     * Sets the follow window after each cast and also the shortest cooldown any skill gets.
     */
    static final int FOLLOW_TICKS = 40;

    private static final Map<UUID, BossEntity> OWNERS = new HashMap<>();
    private static final WeakHashMap<BossEntity, State> STATES = new WeakHashMap<>();

    public static boolean isProxy(@Nullable Entity e) {
        return e instanceof FakePlayer && OWNERS.containsKey(e.m_20148_());
    }

    @Nullable
    public static BossEntity ownerOf(@Nullable Entity e) {
        if (!(e instanceof FakePlayer)) return null;
        BossEntity b = OWNERS.get(e.m_20148_());
        return b != null && b.m_6084_() ? b : null;
    }

    public static int lastSkill(BossEntity b) {
        State st = STATES.get(b);
        return st == null ? -1 : st.lastSkill;
    }

    // Bosses cast their blood art through a pooled fake player that is made a demon with the same art.
    static FakePlayer proxy(ServerLevel level, BossEntity b, BloodArt art) {
        // floorMod keeps the slot in 0..31 even for a negative hash; -5 maps to 27.
        int slot = Math.floorMod(b.m_20148_().hashCode(), POOL);
        UUID id = UUID.nameUUIDFromBytes(("krds_demon_npc_" + slot).getBytes());
        FakePlayer fp = FakePlayerFactory.get(level, new GameProfile(id, "krds_demon_" + slot));
        ModCapabilities.get(fp).ifPresent(d -> {
            // The demon data is rebuilt only when the proxy is not a demon or holds another art,
            // for example after a slot-sharing boss of a different kind cast through it.
            if (!d.isDemon() || d.bloodArt() != art) {
                d.resetAll();
                DemonLogic.setDemon(d, art);
            }
            d.regen(1000f);
        });
        OWNERS.put(fp.m_20148_(), b);
        return fp;
    }

    public static boolean use(BossEntity b, LivingEntity target) {
        BloodArt art = b.kind().art();
        if (art != null && b.m_9236_() instanceof ServerLevel sl) {
            State st = STATES.computeIfAbsent(b, k -> new State());
            long now = sl.m_46467_();
            List<Integer> ready = new ArrayList<>();
            double dist = b.m_20270_(target);
            for (int i = 0; i < art.skills().size() && i < st.ready.length; i++) {
                if (now < st.ready[i]) continue;
                DemonSkill s = art.skill(i);
                if (s == null) continue;
                // BURST skills are skipped when the target is farther than a() + 2. With a() = 4,
                // a target 6.5 blocks away is skipped and one 5.9 blocks away is kept.
                if (s.kind() == DemonSkill.Kind.BURST && dist > s.a() + 2) continue;
                ready.add(i);
            }
            if (ready.isEmpty()) return false;
            int idx = ready.get(b.m_217043_().m_188503_(ready.size()));
            return cast(b, target, art, idx, st, sl, now);
        }
        return false;
    }

    /**
     * Casts the given index directly, bypassing the cooldown and range filters that use applies.
     */
    public static boolean useSkill(BossEntity b, LivingEntity target, int idx) {
        BloodArt art = b.kind().art();
        if (art != null && b.m_9236_() instanceof ServerLevel sl) {
            State st = STATES.computeIfAbsent(b, k -> new State());
            return cast(b, target, art, idx, st, sl, sl.m_46467_());
        }
        return false;
    }

    private static boolean cast(BossEntity b, LivingEntity target, BloodArt art, int idx,
                                State st, ServerLevel sl, long now) {
        DemonSkill s = art.skill(idx);
        if (s == null) return false;
        FakePlayer fp = proxy(sl, b, art);
        Vec3 to = target.m_146892_().m_82546_(b.m_146892_());
        // Yaw and pitch are computed in degrees from the eye-to-eye offset. A target straight
        // along +z gives atan2(1, 0) = 90°, minus 90, so yaw is 0; a target above gives a negative
        // pitch.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180.0 / Math.PI)) - 90F;
        float pitch = (float) -(Mth.m_14136_(to.f_82480_,
                Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180.0 / Math.PI));
        fp.m_7678_(b.m_20185_(), b.m_20186_(), b.m_20189_(), yaw, pitch);
        fp.m_5616_(yaw);
        // Each cast starts the proxy at rest, at full health and with no effects, whatever the
        // previous cast left behind.
        fp.m_20256_(Vec3.f_82478_);
        fp.m_21153_(fp.m_21233_());
        fp.m_21219_();
        b.m_146922_(yaw);
        b.m_5616_(yaw);

        // Cooldown is at least FOLLOW_TICKS. A skill with cooldown 20 is ready again at now + 40;
        // one with cooldown 100 at now + 100.
        st.ready[idx] = now + Math.max(FOLLOW_TICKS, s.cooldown());
        st.proxy = fp;
        st.last = fp.m_20182_();
        st.follow = FOLLOW_TICKS;
        st.lastSkill = idx;

        // Multipliers below 0.3 are raised to 0.3, so boss damage 10 with mult 0.1 deals 3.
        float damage = (float) (b.kind().damage * Math.max(0.3, s.mult()));
        DemonArtExecutor.performAs(fp, art, s, damage);

        // Only beneficial effects pass to the boss. All effects are then cleared so none carry
        // into the slot's next cast.
        for (MobEffectInstance e : new ArrayList<>(fp.m_21220_())) {
            if (e.m_19544_().m_19486_()) {
                b.m_7292_(new MobEffectInstance(e));
            }
        }
        fp.m_21219_();

        follow(b, st);
        return true;
    }

    public static void tick(BossEntity b) {
        State st = STATES.get(b);
        if (st == null || st.follow <= 0 || st.proxy == null) return;
        // Another boss has cast through this slot since, so this boss stops following it.
        if (OWNERS.get(st.proxy.m_20148_()) != b) {
            st.follow = 0;
            st.proxy = null;
            return;
        }
        st.follow--;
        follow(b, st);
        if (st.follow == 0) st.proxy = null;
    }

    private static void follow(BossEntity b, State st) {
        FakePlayer p = st.proxy;
        if (p == null) return;
        Vec3 pp = p.m_20182_();
        // The boss moves only if the proxy moved more than 0.3 blocks since the last step (squared
        // 0.09) and is within 30 blocks (squared 900). The boss takes the proxy's yaw but keeps
        // its own pitch.
        if (pp.m_82557_(st.last) > 0.09 && pp.m_82557_(b.m_20182_()) < 900) {
            b.m_7678_(pp.f_82479_, pp.f_82480_, pp.f_82481_, p.m_146908_(), b.m_146909_());
            b.f_19789_ = 0;
        }
        st.last = pp;
        // Mobs within 20 blocks that target the proxy, or were last hurt by it, are turned onto
        // the boss instead.
        for (Mob m : b.m_9236_().m_45976_(Mob.class, b.m_20191_().m_82400_(20))) {
            if (m.m_5448_() == p) m.m_6710_(b);
            if (m.m_21188_() == p) m.m_6703_(b);
        }
    }

    public static void clear() {
        OWNERS.clear();
        STATES.clear();
    }

    private BossArts() {
    }

    static final class State {
        @Nullable FakePlayer proxy;
        Vec3 last = Vec3.f_82478_;
        int follow;
        /**
         * Holds the game time when each skill index is next usable, across 24 slots; zero means
         * usable from the start.
         */
        final long[] ready = new long[24];
        int lastSkill = -1;
    }
}
