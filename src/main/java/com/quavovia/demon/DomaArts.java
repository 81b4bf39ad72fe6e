/*
 * Server-side ice "blood art" with nine numbered forms, a basic attack and helpers for crystal
 * children. perform routes a skill number to one form; each form draws effects with SlashFx,
 * gathers targets through DemonArtExecutor (around, inCone), then damages them with hit and slows
 * them with freeze. Multi-wave forms run wave 0 at once and hand the later waves to FormScheduler
 * as lambdas that capture the cast's player, skill and damage, and each wave stops when
 * p.m_6084_() is false. The 8th form spawns CrystalChildEntity instances bound to the caster, and
 * ownedChildren finds them again on a recast so they can be shattered.
 */
package com.quavovia.demon;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.entity.CrystalChildEntity;
import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Demon Art: Doma — ice.
 */
public final class DomaArts {

    private DomaArts() {}

    /** Number of crystal children spawned by the 8th form. */
    public static final int CHILDREN = 2;

    /**
     * Maps s.number() 1–9 to a form and returns true; any other number does nothing and returns
     * false. s.a() and s.b() are read by each form as its own tuning values, most often as a range
     * and a radius or cone value.
     */
    public static boolean perform(ServerPlayer p, DemonSkill s, float damage) {
        return switch (s.number()) {
            case 1 -> { frozenLotuses(p, s, damage); yield true; }
            case 2 -> { barrenGarden(p, s, damage); yield true; }
            case 3 -> { freezingClouds(p, s, damage); yield true; }
            case 4 -> { lotusVines(p, s, damage); yield true; }
            case 5 -> { whitePrincesses(p, s, damage); yield true; }
            case 6 -> { wintryIcicles(p, s, damage); yield true; }
            case 7 -> { scatteringLotuses(p, s, damage); yield true; }
            case 8 -> { crystallineChild(p, s, damage); yield true; }
            case 9 -> { bodhisattva(p, s, damage); yield true; }
            default -> false;
        };
    }

    /**
     * Cone slash of fixed reach 4.5 that does not depend on a skill; it returns how many entities
     * were hit, counted once per entity the cone returned.
     */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 f = fan(p);
        Vec3 flat = DemonArtExecutor.flatLook(p);
        // the swing direction is picked at random
        boolean rev = p.m_217043_().m_188499_();
        // side is flat turned a quarter turn about the vertical axis, so flat (1,0,0) gives
        // (0,0,1); the random flag flips it to (0,0,-1), which swaps which end the frost stream
        // starts on.
        Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82490_(rev ? 1 : -1);
        SlashFx.frostStream(level, f.m_82549_(side.m_82490_(1.2)), f.m_82549_(flat.m_82490_(4.5)).m_82546_(side.m_82490_(1.5)),
                0.7, 0.4, 0.8, 12);
        SlashFx.iceShards(level, f.m_82549_(flat.m_82490_(2.5)), 1.4, 10, 14);
        int hits = 0;
        for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), 4.5, 65)) {
            DemonArtExecutor.hit(p, ART, e, damage); hits++;
        }
        level.m_6263_(null, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.4f);
        chill(level, f, 0.5f, 1.2f);
        return hits;
    }

    /**
     * Every hit in this class is tagged with this art, including hits from the scheduled waves.
     */
    private static final BloodArt ART = BloodArt.ICE;

    // =====================================================================
    // 1st form — Frozen Lotuses
    // =====================================================================
    private static void frozenLotuses(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 f = fan(p);
        Vec3 flat = DemonArtExecutor.flatLook(p);
        SlashFx.frostStream(level, f.m_82549_(rotY(flat, -60).m_82490_(2.0)),
                f.m_82549_(rotY(flat, 50).m_82490_(s.a() * 0.6)), 1.2, 0.8, 1.0, 20);
        RandomSource random = p.m_217043_();
        Set<UUID> struck = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            // ang is uniform in [-b, b) degrees, so lotuses land only within the same angular
            // spread used for the follow-up cone; with b = 40 an angle can be anywhere from -40 up
            // to just under 40.
            double ang = -s.b() + (2 * s.b()) * random.m_188500_();
            Vec3 dir = rotY(flat, ang);
            // Distance from the player is uniform between 2.5 and s.a(); with a = 8 a lotus lands
            // 2.5 to 8 blocks out.
            Vec3 pos = p.m_20182_().m_82549_(dir.m_82490_(2.5 + random.m_188500_() * (s.a() - 2.5)));
            SlashFx.iceLotus(level, pos, 1.1 + random.m_188500_() * 0.6, 8, 50);
            for (LivingEntity e : DemonArtExecutor.around(p, pos.m_82520_(0, 0.8, 0), 2.2)) {
                // Set.add returns false for a UUID already present, so overlapping lotuses damage
                // and freeze each entity once per cast.
                if (!struck.add(e.m_20148_())) continue;
                DemonArtExecutor.hit(p, ART, e, damage);
                freeze(e, 60, 3);
            }
        }
        // The cone only catches entities no lotus hit, reusing the same struck set so nothing is
        // hit twice.
        for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a(), s.b())) {
            if (struck.add(e.m_20148_())) { DemonArtExecutor.hit(p, ART, e, damage); freeze(e, 60, 3); }
        }
        chill(level, f, 1.0f, 1.0f);
    }

    // =====================================================================
    // 2nd form — Barren Garden (four rotating slashes)
    // =====================================================================
    private static void barrenGarden(ServerPlayer p, DemonSkill s, float damage) {
        for (int i = 0; i < 4; i++) {
            final int k = i;
            // Built fresh for each k so the sweep captures its own k; it reads the player's
            // position when it runs, so later sweeps follow the caster instead of staying at the
            // cast spot.
            Runnable sweep = () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.2, 0);
                for (int j = 0; j < 3; j++) {
                    // Three slashes 120 degrees apart (0, 2π/3, 4π/3 radians), and each sweep
                    // turns them another 0.9 radians, so sweep 3 starts 2.7 radians round from
                    // sweep 0.
                    double a = Math.PI * 2 * (j / 3.0) + k * 0.9;
                    Vec3 from = c.m_82520_(Math.cos(a) * 1.0, (j - 1) * 0.5, Math.sin(a) * 1.0);
                    // Each slash ends 2.4 radians further round at radius s.a(), and its height
                    // runs opposite to its start height: j = 0 starts 0.5 low and ends 0.7 high.
                    Vec3 to = c.m_82520_(Math.cos(a + 2.4) * s.a(), (1 - j) * 0.7, Math.sin(a + 2.4) * s.a());
                    SlashFx.frostStream(level, from, to, 0.9, 1.0, 1.4, 16);
                }
                SlashFx.iceShards(level, c, s.a() * 0.6, 14, 16);
                for (LivingEntity e : DemonArtExecutor.around(p, c, s.a())) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    freeze(e, 40, 2);
                }
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS,
                        0.9f, 1.2f + k * 0.1f);
                chill(level, c, 0.6f, 1.1f);
            };
            // Sweeps fire at delays 0, 4, 8 and 12; a caster who dies mid-form cancels the rest
            // through the m_6084_ check.
            if (k == 0) sweep.run(); else FormScheduler.schedule(k * 4, sweep);
        }
    }

    // =====================================================================
    // 3rd form — Freezing Clouds
    // =====================================================================
    private static void freezingClouds(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // g is fixed at cast time, so the cloud stays put while the caster moves.
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        double r = s.b();
        Vec3 f = fan(p);
        SlashFx.frostStream(level, f, g.m_82520_(0, 1.2, 0), 1.6, 0.6, 1.0, 18); // the cold precedes the cloud
        // Eleven puffs (k = 0 to 10) at delays 0, 10, …, 100; only the six even ones redraw the
        // cloud visuals, but every puff spawns particles and deals damage.
        for (int i = 0; i <= 10; i++) {
            final int k = i;
            Runnable puff = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                if (k % 2 == 0) {
                    SlashFx.cloud(lv, g.m_82520_(0, 0.6, 0), r, 18, true, 28);
                    SlashFx.cloud(lv, g.m_82520_(0, 1.6, 0), r * 0.8, 12, false, 26);
                    SlashFx.iceShards(lv, g.m_82520_(0, 1.0, 0), r * 0.6, 10, 20);
                }
                // the debuffs are always re-applied for the whole duration of the cloud
                lv.m_8767_(ParticleTypes.f_175821_, g.f_82479_, g.f_82480_ + 1.0, g.f_82481_, 20, r * 0.5, 0.8, r * 0.5, 0.02);
                for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r)) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    freeze(e, 40, 2);
                    if (e instanceof Player pl) {
                        ModCapabilities.get(pl).ifPresent(cap -> {  // drains up to 8 breath per puff from slayers
                            // Math.min keeps the drain at or below the current breath: 5 breath
                            // loses 5, 20 breath loses 8. Non-slayer players still take damage and
                            // freeze.
                            if (cap.isSlayer()) cap.consumeBreath(Math.min(cap.breath(), 8.0f));
                        });
                    }
                }
            };
            if (k == 0) puff.run(); else FormScheduler.schedule(k * 10, puff);
        }
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_144200_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11886_, SoundSource.PLAYERS, 0.4f, 1.8f);
    }

    // =====================================================================
    // 4th form — Lotus Vines: binds the prey, pulls it toward the caster
    // =====================================================================
    private static void lotusVines(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        // Prey is taken around the caster within s.a(), not around the aim point g.
        List<LivingEntity> prey = DemonArtExecutor.around(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a());
        // 3 lotus blossoms ring the player; the vines grow toward the prey
        Vec3[] lotus = {
                p.m_20182_().m_82549_(rotY(flat, 70).m_82490_(2.2)),
                p.m_20182_().m_82549_(rotY(flat, -70).m_82490_(2.2)),
                p.m_20182_().m_82549_(flat.m_82490_(-1.5))
        };
        for (Vec3 l : lotus) SlashFx.iceLotus(level, l, 1.5, 9, 50);
        Set<UUID> bound = new HashSet<>();
        int vi = 0;
        for (LivingEntity e : prey) {
            if (vi >= 9) break;                 // at most 9 vines toward prey
            // vi % 3 cycles the blossoms 0, 1, 2, 0, … so vines spread across all three.
            Vec3 from = lotus[vi % 3].m_82520_(0, 0.8, 0); // the vine grows from the lotus blossom
            SlashFx.iceVine(level, from, DemonArtExecutor.center(e), 0.12, 40);
            vi++;
        }
        // the remaining vines reach out to random spots around the aim point
        for (int i = vi; i < 6; i++) {
            Vec3 from = lotus[i % 3].m_82520_(0, 0.8, 0);
            // Each random target is within 2 blocks of g on x and z (offset in [-2, 2)) and 1
            // block above it.
            SlashFx.iceVine(level, from, g.m_82520_((p.m_217043_().m_188500_() - 0.5) * 4, 1.0,
                    (p.m_217043_().m_188500_() - 0.5) * 4), 0.12, 36);
        }
        for (LivingEntity e : prey) {
            boolean near = e.m_20182_().m_82554_(g) < s.b() + 1.0 || bound.size() < 9;
            if (!near) continue;
            // bound is what the follow-up at delay 14 checks, so only entities let through this
            // loop take the second hit.
            bound.add(e.m_20148_());
            DemonArtExecutor.hit(p, ART, e, damage);
            freeze(e, 60, 4);
            // The pull is kept horizontal by dropping the y component, and it is added to the
            // target's current motion as a fixed step of 0.5 along the unit direction to the
            // caster.
            Vec3 pull = p.m_20182_().m_82546_(e.m_20182_()); pull = new Vec3(pull.f_82479_, 0, pull.f_82481_);
            // The magnitude test skips the pull for prey already close to the caster.
            if (pull.m_82556_() > 4) e.m_20256_(e.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.5)));
            e.f_19864_ = true;
        }
        // follow-up hit on the bound targets
        FormScheduler.schedule(14, () -> {
            if (!p.m_6084_()) return;
            // The follow-up searches around the caster's current position, so a bound entity that
            // has left range s.a() is not hit again; the hit is 60% of the cast damage.
            for (LivingEntity e : DemonArtExecutor.around(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a())) {
                if (bound.contains(e.m_20148_())) {
                    DemonArtExecutor.hit(p, ART, e, damage * 0.6f);
                }
            }
            chill(p.m_284548_(), p.m_20182_(), 0.7f, 0.8f);
        });
        chill(level, p.m_20182_(), 1.0f, 0.9f);
    }

    // =====================================================================
    // 5th form — the White Princesses: two statues in breathing mode
    // =====================================================================
    private static void whitePrincesses(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        // two statues to the left and right, slightly in front
        Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
        // Statue spots are fixed at cast time: 2 blocks either side and 0.5 forward. The breaths
        // start from here even if the caster moves.
        Vec3[] spots = {
                p.m_20182_().m_82549_(side.m_82490_(2.0)).m_82549_(flat.m_82490_(0.5)),
                p.m_20182_().m_82546_(side.m_82490_(2.0)).m_82549_(flat.m_82490_(0.5))
        };
        for (Vec3 sp : spots) {
            SlashFx.iceLotus(level, sp, 1.6, 10, 70);
            SlashFx.iceStatue(level, sp.m_82520_(0, 0.3, 0), 3.4, false, 70);
        }
        // three breaths
        for (int i = 0; i < 3; i++) {
            final int k = i;
            Runnable breath = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                for (Vec3 sp : spots) {
                    Vec3 mouth = sp.m_82520_(0, 2.85, 0);
                    // Breath direction uses flatLook at the time of each breath, so turning
                    // between breaths re-aims the frost while its origin stays fixed.
                    Vec3 to = sp.m_82549_(DemonArtExecutor.flatLook(p).m_82490_(s.a())).m_82520_(0, 0.6, 0);
                    // Later breaths draw a wider stream: 1.4, 1.7, then 2.0.
                    SlashFx.frostStream(lv, mouth, to, 1.4 + k * 0.3, 0.4, 0.8, 18);
                    SlashFx.cloud(lv, to, 2.0, 10, true, 20);
                }
                // Damage comes from the caster's cone, not from the statues; the statue streams
                // are visual.
                for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a(), s.b())) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    freeze(e, 80, 6);
                }
                chill(lv, p.m_20182_(), 0.9f, 0.7f);
            };
            // Breaths run at delays 0, 18 and 26.
            if (k == 0) breath.run(); else FormScheduler.schedule(10 + k * 8, breath);
        }
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11878_, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    // =====================================================================
    // 6th form — Wintry Icicles: icicle rain on the target area
    // =====================================================================
    private static void wintryIcicles(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        double r = s.b();
        // Both icicle waves are drawn at once at cast time; the damage waves below run on their
        // own timing.
        SlashFx.icicles(level, g, r, 40, 9.0, 40);          // 1st wave
        SlashFx.icicles(level, g, r * 0.6, 20, 11.0, 36);   // 2nd wave, closer in
        // four damage waves, 6 ticks apart
        for (int i = 0; i < 4; i++) {
            final int k = i;
            Runnable rain = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r)) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    freeze(e, 40, 2);
                }
                lv.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0f, 0.8f + k * 0.15f);
            };
            // Damage at delays 0, 6, 12 and 18 within radius s.b() of the fixed aim point, with
            // the sound's pitch rising 0.15 per wave.
            if (k == 0) rain.run(); else FormScheduler.schedule(k * 6, rain);
        }
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_144126_, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    // =====================================================================
    // 7th form — Scattering Lotuses: three thrown in a fan, knockback
    // =====================================================================
    private static void scatteringLotuses(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 f = fan(p);
        Vec3 flat = DemonArtExecutor.flatLook(p);
        for (int i = 0; i < 3; i++) {
            // Start offsets step 10 degrees, from -80 to -60, while the end directions below step
            // from 60 down to 20.
            double spread = -80 + i * 10;
            Vec3 from = f.m_82549_(rotY(flat, spread).m_82490_(1.5)).m_82520_(0, i * 0.4 - 0.4, 0);
            Vec3 to = f.m_82549_(rotY(flat, 60 - i * 20).m_82490_(s.a())).m_82520_(0, 0.6 - i * 0.4, 0);
            SlashFx.frostStream(level, from, to, 1.3, 0.9, 1.1, 20);
        }
        for (int i = 0; i < 4; i++)
            SlashFx.iceShards(level, f.m_82549_(rotY(flat, -50 + i * 33).m_82490_(s.a() * 0.55)), 2.4, 16, 26);
        for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a(), s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
            freeze(e, 50, 3);                                               // 2.5s
            // The last two arguments are the caster's position minus the target's on x and z.
            e.m_147240_(0.6, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
        }
        level.m_6263_(null, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.8f);
        chill(level, f, 1.0f, 1.1f);
    }

    // =====================================================================
    // 8th form — Crystalline Child: spawns the crystal children
    // =====================================================================
    private static void crystallineChild(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // Recasting shatters the children of the previous use.
        for (CrystalChildEntity old : ownedChildren(p)) {
            old.shatter(level);
        }
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
        for (int i = 0; i < CHILDREN; i++) {
            CrystalChildEntity c = ModEntities.CRYSTAL_CHILD.get().m_20615_(level);
            // A null from the entity type skips that child, so a cast can leave fewer than
            // CHILDREN.
            if (c == null) continue;
            // Child 0 goes 1.6 blocks to one side and every other index to the other, 1 block
            // forward; with CHILDREN = 2 there is one per side.
            Vec3 at = p.m_20182_().m_82549_(side.m_82490_(i == 0 ? 1.6 : -1.6)).m_82549_(flat.m_82490_(1.0));
            c.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), 0);
            // Child damage is 70% of the cast damage with a floor of 3: damage 2 gives 3, damage
            // 10 gives 7.
            c.bind(p, Math.max(3.0f, damage * 0.7f), 600); // 30s
            level.m_7967_(c);
            SlashFx.iceLotus(level, at, 1.2, 8, 30);
            SlashFx.iceShards(level, at.m_82520_(0, 0.8, 0), 1.6, 18, 20);
        }
        // This burst centre is 0.6·a ahead of the caster along the flat look, not from aimPoint;
        // its radius is s.b() + 1.
        Vec3 g = p.m_20182_().m_82549_(flat.m_82490_(s.a() * 0.6));
        for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.8, 0), s.b() + 1.0)) {
            DemonArtExecutor.hit(p, ART, e, damage);
            freeze(e, 30, 1);
        }
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_144053_, SoundSource.PLAYERS, 1.2f, 0.8f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** All Crystalline Children belonging to `p` (bound by UUID). */
    public static List<CrystalChildEntity> ownedChildren(ServerPlayer p) {
        // Only children inside a 96-block expansion of a box at the caster's block position are
        // found; the filter keeps those whose m_21805_() equals the caster's UUID.
        return p.m_284548_().m_6443_(CrystalChildEntity.class,
                new AABB(p.m_20183_()).m_82400_(96),
                c -> p.m_20148_().equals(c.m_21805_()));
    }

    // =====================================================================
    // 9th form — Bodhisattva: burst at the aim point
    // =====================================================================
    private static void bodhisattva(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        Vec3 flat = DemonArtExecutor.flatLook(p);
        double r = s.b();
        // The statue stands r/2 past the aim point along the look direction, so the waves centre
        // in front of it.
        Vec3 statue = g.m_82549_(flat.m_82490_(r * 0.5));
        SlashFx.iceStatue(level, statue, 13.0, true, 80);
        // the lotus enclosure appears first
        for (int i = 0; i < 6; i++) {
            double a = Math.PI * 2 * i / 6.0;
            // Six blossoms 60 degrees apart on a ring of radius 0.7·r around g.
            SlashFx.iceLotus(level, g.m_82520_(Math.cos(a) * r * 0.7, 0, Math.sin(a) * r * 0.7), 2.0, 10, 70);
        }
        SlashFx.flash(level, g, 0.35, 24.0, 0xFFE0F4FF, 10);
        // three crushing waves, 12 ticks apart
        for (int i = 0; i < 3; i++) {
            final int k = i;
            Runnable crush = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                SlashFx.cloud(lv, g.m_82520_(0, 0.5, 0), r, 24, true, 30);
                SlashFx.icicles(lv, g, r * 0.8, 24, 3.0, 26);
                // the statue rains frost
                SlashFx.frostStream(lv, statue.m_82520_(0, 8, 0),
                        g.m_82520_((p.m_217043_().m_188500_() * 4 - 2), 0.5, (p.m_217043_().m_188500_() * 4 - 2)),
                        2.4, 1.2, 1.0, 22);
                for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r)) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    freeze(e, 80, 6);
                }
                lv.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 0.5f + k * 0.1f);
            };
            // Crush waves at delays 0, 12 and 24, each hitting within r of the fixed point g.
            if (k == 0) crush.run(); else FormScheduler.schedule(k * 12, crush);
        }
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11880_, SoundSource.PLAYERS, 0.8f, 0.6f);
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_144200_, SoundSource.PLAYERS, 1.5f, 0.4f);
    }

    // =====================================================================
    private static Vec3 fan(ServerPlayer p) {
        // Effect origin 1.3 up from the caster's position and 0.5 ahead along the flat look; only
        // visuals and sounds start here, targeting does not.
        return p.m_20182_().m_82520_(0, 1.3, 0).m_82549_(DemonArtExecutor.flatLook(p).m_82490_(0.5));
    }
    private static Vec3 rotY(Vec3 v, double deg) {
        // Rotates about the vertical axis by deg degrees, leaving y unchanged: (1,0,0) turned 90
        // gives (0,0,1), and v's length is kept.
        double a = Math.toRadians(deg), c = Math.cos(a), sn = Math.sin(a);
        return new Vec3(v.f_82479_ * c - v.f_82481_ * sn, v.f_82480_, v.f_82479_ * sn + v.f_82481_ * c);
    }

    private static void freeze(LivingEntity e, int ticks, int slow) {
        // slow is the effect amplifier, so slow = 2 applies level III; ticks is the effect
        // duration.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, slow, false, true, true));
        // Math.max means a new freeze never lowers a value already above m_146891_() + ticks.
        e.m_146917_(Math.max(e.m_146888_(), e.m_146891_() + ticks)); // visual freeze up to full
    }

    /** Layered frost sounds. */
    private static void chill(ServerLevel level, Vec3 at, float volume, float pitch) {
        // Three layered sounds at scaled settings: volume 1.0 and pitch 1.0 play at 0.6/1.4,
        // 1.0/1.0 and 0.7/0.8.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, volume * 0.6f, pitch * 1.4f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144204_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, volume * 0.7f, pitch * 0.8f);
    }
}
