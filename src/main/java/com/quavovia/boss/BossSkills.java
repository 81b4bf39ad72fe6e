package com.quavovia.boss;

import com.quavovia.data.ModTags;
import com.quavovia.form.FormScheduler;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Building blocks shared by the bosses.
 *
 * <p>Every helper hits players and other living entities, works for any living
 * caster, and never touches demons.</p>
 *
 * <p><b>No block is ever changed.</b> Damage is done by spheres, cones and
 * lines of area-of-effect hit tests; the effects are purely visual particles.</p>
 *
 * <p>All timed effects go through {@link FormScheduler}.</p>
 */
public final class BossSkills {

    // ---- effects ------------------------------------------------------------------

    /** Build a dust particle from a 0xRRGGBB colour. */
    public static DustParticleOptions dust(int rgb, float size) {
        // Each channel is masked to 0..255 and scaled to 0..1; for example 0xFF8000 gives red 1.0,
        // green about 0.5 and blue 0.
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), size);
    }

    // ---- targeting ----------------------------------------------------------------

    /** A legitimate victim: a living non-demon that isn't the caster, an armor stand, or a creative/spectator player. */
    public static boolean victim(LivingEntity caster, LivingEntity entity) {
        // This is checked first, so the caster can never hit itself, and entities that fail the
        // alive check are skipped before any other test.
        if (entity == caster || !entity.m_6084_()) {
            return false;
        }
        if (ModTags.isDemon(entity)) {
            return false;
        }
        if (entity instanceof ArmorStand) {
            return false;
        }
        if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return false;
        }
        return true;
    }

    /** Drop the invulnerability cooldown right before a hit so nothing swallows it. */
    public static void hit(LivingEntity caster, LivingEntity entity, float damage, Consumer<LivingEntity> extra) {
        // Because the cooldown is zeroed, several helpers hitting the same entity in one tick,
        // such as a dash line followed by a burst, each deal their full damage.
        entity.f_19802_ = 0;
        entity.m_6469_(caster.m_269291_().m_269333_(caster), damage);
        // A null extra is allowed. The extra runs whatever the damage call returned, even if the
        // damage was refused.
        if (extra != null) {
            extra.accept(entity);
        }
    }

    /** Living entities whose body overlaps a sphere of {@code radius} around {@code at}. */
    public static List<LivingEntity> around(LivingEntity caster, Vec3 at, double radius) {
        // The box is padded one block past the radius so wide bodies are gathered. The filter
        // measures from the body's mid-height and allows half the width plus 0.5. For example,
        // radius 3 and width 0.6 hit anything whose mid-point is within 3.8.
        return caster.m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(radius + 1.0),
                e -> victim(caster, e) && e.m_20182_().m_82520_(0.0, e.m_20206_() / 2.0F, 0.0).m_82554_(at) <= radius + e.m_20205_() / 2.0F + 0.5);
    }

    // ---- damage primitives --------------------------------------------------------

    /** Damage everything within {@code radius} of {@code at} at once. Returns the number hit. */
    public static int burst(LivingEntity caster, Vec3 at, double radius, float damage, ParticleOptions fx, Consumer<LivingEntity> extra) {
        // The caster must be in a ServerLevel or the cast throws. The ring sits on the floor,
        // while the hit test below is centred 0.8 up.
        ring((ServerLevel) caster.m_9236_(), at.m_82520_(0, 0.2, 0), radius, fx);
        int n = 0;
        for (LivingEntity e : around(caster, at.m_82520_(0, 0.8, 0), radius)) {
            hit(caster, e, damage, extra);
            n++;
        }
        return n;
    }

    /** Damage everything within {@code width} of a beam of {@code length} from {@code from} along {@code dir}. */
    public static int line(LivingEntity caster, Vec3 from, Vec3 dir, double length, double width, float damage,
                           ParticleOptions fx, Consumer<LivingEntity> extra) {
        // The direction is normalised so that length is in blocks.
        Vec3 d = dir.m_82541_();
        Vec3 to = from.m_82549_(d.m_82490_(length));
        lineFx((ServerLevel) caster.m_9236_(), from, to, fx);
        int n = 0;
        Vec3 ab = to.m_82546_(from);
        double len2 = ab.m_82556_();
        for (LivingEntity e : caster.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), o -> victim(caster, o))) {
            Vec3 p = e.m_20182_().m_82520_(0.0, e.m_20206_() / 2.0F, 0.0);
            // t projects the body's mid-point onto the segment, clamped to 0..1 so points past
            // either end measure to that end. For from (0,0,0), to (10,0,0) and a point at
            // (12,1,0), t is 1 and the distance is about 2.2. When from equals to, the test is the
            // distance from from alone.
            double t = len2 < 1e-6 ? 0.0 : Math.max(0, Math.min(1, p.m_82546_(from).m_82526_(ab) / len2));
            Vec3 closest = from.m_82549_(ab.m_82490_(t));
            // The slack here is 0.3, smaller than the 0.5 that around allows.
            if (closest.m_82554_(p) <= width + e.m_20205_() / 2.0F + 0.3) {
                hit(caster, e, damage, extra);
                n++;
            }
        }
        return n;
    }

    /** Damage everything in a forward cone — the slash / breath weapons. */
    public static int cone(LivingEntity caster, Vec3 dir, double range, double halfAngleDeg, float damage,
                           ParticleOptions fx, Consumer<LivingEntity> extra) {
        Vec3 origin = caster.m_20182_().m_82520_(0.0, 1.0, 0.0);
        // Only the horizontal part of dir counts, so aiming up or down does not narrow the cone. A
        // vertical or zero dir falls back to +Z.
        Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        if (flat.m_82556_() < 1e-6) {
            flat = new Vec3(0, 0, 1);
        } else {
            flat = flat.m_82541_();
        }
        ServerLevel level = (ServerLevel) caster.m_9236_();
        // Draw the wedge so the player can see what they are standing in.
        double base = Math.atan2(flat.f_82481_, flat.f_82479_);
        if (fx != null) {
            // Arcs are drawn every 1.5 blocks and rays every 10 degrees, so a range under 1.5
            // draws nothing.
            for (double r = 1.5; r <= range; r += 1.5) {
                for (double a = -halfAngleDeg; a <= halfAngleDeg; a += 10) {
                    double ang = base + Math.toRadians(a);
                    level.m_8767_(fx, origin.f_82479_ + Math.cos(ang) * r, origin.f_82480_,
                            origin.f_82481_ + Math.sin(ang) * r, 1, 0, 0.05, 0, 0);
                }
            }
        }
        int n = 0;
        for (LivingEntity e : caster.m_9236_().m_6443_(LivingEntity.class,
                new AABB(origin, origin).m_82400_(range + 1.0), o -> victim(caster, o))) {
            Vec3 to = e.m_20182_().m_82520_(0.0, e.m_20206_() / 2.0F, 0.0).m_82546_(origin);
            // This is a 3D distance check with half the body width as slack and no extra margin.
            if (to.m_82553_() > range + e.m_20205_() / 2.0F) {
                continue;
            }
            Vec3 flatTo = new Vec3(to.f_82479_, 0, to.f_82481_);
            // 0.04 is 0.2 squared. Anything within 0.2 blocks horizontally skips the angle test,
            // so an entity right above or below the caster is always hit.
            if (flatTo.m_82556_() > 0.04) {
                // The dot product is clamped because rounding past ±1 would make acos return NaN.
                double off = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, flat.m_82526_(flatTo.m_82541_())))));
                if (off > halfAngleDeg) {
                    continue;
                }
            }
            hit(caster, e, damage, extra);
            n++;
        }
        return n;
    }

    /** Teleport the boss forward in steps, sweeping a line of damage as it goes. */
    public static int dash(Mob caster, Vec3 dir, double distance, double width, float damage, ParticleOptions fx,
                           Consumer<LivingEntity> extra) {
        Vec3 d = new Vec3(dir.f_82479_, 0, dir.f_82481_);
        d = d.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : d.m_82541_();
        Vec3 end = caster.m_20182_();
        Vec3 start = end;
        // Step so we never end up inside a wall.
        for (double s = 0.25; s <= distance; s += 0.25) {
            Vec3 step = end.m_82549_(d.m_82490_(0.25));
            // Probe a few heights so a low platform does not stop the dash.
            Vec3 best = null;
            // The first free height wins and carries into the next step, so the dash can climb up
            // to 1.1 per step.
            for (double y : new double[]{0.0, 0.6, 1.1}) {
                Vec3 probe = step.m_82520_(0, y, 0);
                // The caster's current box is shifted by the offset from start, which tests it as
                // it would sit at the probe.
                if (caster.m_9236_().m_45756_(caster, caster.m_20191_().m_82383_(probe.m_82546_(start)))) {
                    best = probe;
                    break;
                }
            }
            // The first fully blocked step ends the dash. end keeps the last free spot, which may
            // be the start.
            if (best == null) {
                break;
            }
            end = best;
        }
        caster.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
        caster.f_19789_ = 0f;
        // The damage line starts one block above the start point. If the caster did not move, the
        // original direction and a minimum length of 1 are used, so a blocked dash still hits what
        // is directly ahead.
        return line(caster, start.m_82520_(0, 1.0, 0), end.m_82546_(start).m_82556_() < 1e-4 ? d
                : end.m_82546_(start), Math.max(1.0, end.m_82554_(start)), width, damage, fx, extra);
    }

    // ---- timing -------------------------------------------------------------------

    /**
     * A telegraphed attack: a ring of particles marks the area, and the hit runs
     * after the wind-up if the caster is still alive.
     */
    public static void telegraph(LivingEntity caster, Vec3 at, double radius, int windupTicks, Runnable onHit) {
        ServerLevel level = (ServerLevel) caster.m_9236_();
        // A repeating ring of particles so the danger zone is readable.
        for (int t = 0; t < windupTicks; t += 5) {
            FormScheduler.schedule(Math.max(1, t), () -> ring(level, at.m_82520_(0, 0.15, 0), radius, ParticleTypes.f_123810_));
        }
        // The area is fixed at the point given now and does not follow the caster. Only the
        // caster's alive check gates the hit.
        FormScheduler.schedule(windupTicks, () -> {
            if (caster.m_6084_()) {
                onHit.run();
            }
        });
    }

    /** Fire an attack a few times in a row. */
    public static void repeat(LivingEntity caster, int times, int intervalTicks, Runnable attack) {
        // The first attack runs at once and unchecked, so times of 0 or 1 still run it exactly
        // once.
        attack.run();
        for (int i = 1; i < times; i++) {
            // For example, times 3 and interval 10 run at 0, 10 and 20 ticks. An interval of 0 or
            // less becomes 1.
            FormScheduler.schedule(i * Math.max(1, intervalTicks), () -> {
                if (caster.m_6084_()) {
                    attack.run();
                }
            });
        }
    }

    // ---- summoning ----------------------------------------------------------------

    /**
     * Summon the assists through a puff of smoke, each at a random angle around
     * the boss. Returns the number actually spawned.
     */
    public static int summon(LivingEntity caster, Supplier<? extends Mob> factory, int count, double around, LivingEntity target) {
        ServerLevel level = (ServerLevel) caster.m_9236_();
        int n = 0;
        for (int i = 0; i < count; i++) {
            Mob mob = factory.get();
            // A null from the factory is skipped and not counted, so the result can be less than
            // count.
            if (mob == null) {
                continue;
            }
            double ang = caster.m_217043_().m_188500_() * Math.PI * 2;
            double x = caster.m_20185_() + Math.cos(ang) * around;
            double z = caster.m_20189_() + Math.sin(ang) * around;
            // Every mob spawns at the caster's height, with no ground check, a random yaw and
            // pitch 0.
            mob.m_7678_(x, caster.m_20186_(), z,
                    caster.m_217043_().m_188501_() * 360f, 0);
            if (target != null) {
                // The target is set before the mob is added to the level.
                mob.m_6710_(target);
            }
            level.m_7967_(mob);
            level.m_8767_(ParticleTypes.f_123760_, x, caster.m_20186_() + 1.0, z, 20, 0.3, 0.6, 0.3, 0.2);
            n++;
        }
        return n;
    }

    // ---- misc ---------------------------------------------------------------------

    /** Snap a point to the floor so an area effect lands on the ground, not in the air. */
    public static Vec3 groundAt(LivingEntity caster, Vec3 at) {
        // The ray runs from 2 above to 8 below. With at y=64 it scans 66 down to 56. A miss
        // returns the point unchanged.
        BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(at.m_82520_(0, 2, 0), at.m_82520_(0, -8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? at : hit.m_82450_();
    }

    // ---- particle helpers ---------------------------------------------------------

    public static void ring(ServerLevel level, Vec3 at, double radius, ParticleOptions fx) {
        if (fx == null) {
            return;
        }
        // There are at least 12 points, otherwise 10 per block of radius; radius 3 gives 30.
        int pts = Math.max(12, (int) (radius * 10));
        for (int i = 0; i < pts; i++) {
            double a = Math.PI * 2 * i / pts;
            level.m_8767_(fx, at.f_82479_ + Math.cos(a) * radius, at.f_82480_, at.f_82481_ + Math.sin(a) * radius, 1, 0, 0.05, 0, 0);
        }
    }

    public static void lineFx(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions fx) {
        if (fx == null) {
            return;
        }
        Vec3 d = to.m_82546_(from);
        // There are 3 segments per block, at least 2. The inclusive loop emits one extra point, so
        // 4 blocks give 13 particles.
        int pts = Math.max(2, (int) (d.m_82553_() * 3));
        for (int i = 0; i <= pts; i++) {
            Vec3 p = from.m_82549_(d.m_82490_(i / (double) pts));
            level.m_8767_(fx, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    /** The block position just under a point. */
    public static BlockPos below(Vec3 at) {
        // Half a block is subtracted so a point exactly on a block top, such as y=64.0, maps to
        // the block at 63.
        return BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
    }

    private BossSkills() {}
}
