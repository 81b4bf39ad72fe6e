/*
 * Builds Nakime's two door attacks out of block display entities that the server spawns and then
 * repositions through delayed FormScheduler tasks. castCrush places two door pairs on either side
 * of the target and closes them step by step; the last step calls applySlam to damage everything
 * in the doorway. castPush moves one panel along a line, and at each step applyPush strikes
 * whatever it overlaps. Both attacks use victim to pick targets and panel to build the displays,
 * and each schedules removal of its displays after its last move.
 */
package com.quavovia.boss;

import com.quavovia.data.ModTags;
import com.quavovia.form.FormScheduler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Nakime's door techniques, drawn as world-anchored block displays
 *  moved by the server: a pair of doors crushing the target, and a
 *  single door pushed along a line.
 */
public final class ShojiDoors {

    public static final float CRUSH_DAMAGE = 14f;
    public static final float PUSH_DAMAGE = 7f;
    /**
     * Delay before the crush doors begin to move; the sliding steps run at CRUSH_WARN + 1 through
     * CRUSH_WARN + CRUSH_CLOSE, which is 16 to 21.
     */
    public static final int CRUSH_WARN = 15;
    public static final int CRUSH_CLOSE = 6;   // ticks of sliding shut
    /**
     * Starting distance of each door pair from the target's position along the slide axis;
     * warnLine uses it for the length of the telegraph.
     */
    public static final double CRUSH_OPEN = 3.5;
    public static final double DOOR_W = 3.0;
    public static final double DOOR_H = 3.0;
    /**
     * Number of one-block steps the pushed door makes, each scheduled one delay unit after the
     * previous.
     */
    public static final int PUSH_RANGE = 10;

    private ShojiDoors() {}

    /** Two doors converge on the target. */
    public static List<Display.BlockDisplay> castCrush(Entity caster, LivingEntity target) {
        ServerLevel level = (ServerLevel) caster.m_9236_();
        Vec3 center = target.m_20182_();
        Vec3 toTarget = center.m_82546_(caster.m_20182_());
        // The tie goes to alongX, and the same flag later sets both the panel orientation and the
        // applySlam box.
        boolean alongX = Math.abs(toTarget.f_82481_) >= Math.abs(toTarget.f_82479_);
        Vec3 slideAxis = alongX ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1);

        List<Display.BlockDisplay> doors = new ArrayList<>();
        // Side -1 adds list indices 0 and 1 and side 1 adds 2 and 3, which the d < 2 test below
        // relies on; adding panels per side would break that mapping.
        for (int side : new int[]{-1, 1}) {
            Vec3 start = center.m_82549_(slideAxis.m_82490_(side * CRUSH_OPEN));
            doors.add(panel(level, start, alongX, Blocks.f_50745_.m_49966_(), 0));
            // The inner panel is shifted 0.02 outward along the slide axis, so its face does not
            // share a plane with the backing door.
            doors.add(panel(level, start, alongX, Blocks.f_50542_.m_49966_(), 0.02 * side));
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12627_,
            SoundSource.HOSTILE, 2f, 0.5f);
        warnLine(level, center, slideAxis);

        for (int i = 1; i <= CRUSH_CLOSE; i++) {
            // Gap left after step i: with CRUSH_OPEN 3.5 and CRUSH_CLOSE 6, step 1 gives about
            // 2.92, step 3 gives 1.75 and step 6 gives 0.
            double open = CRUSH_OPEN * (1.0 - i / (double) CRUSH_CLOSE);
            // i is copied because a loop variable that changes is not effectively final and cannot
            // be captured by the lambda.
            int tick = i;
            FormScheduler.schedule(CRUSH_WARN + i, () -> {
                for (int d = 0; d < doors.size(); d++) {
                    int side = d < 2 ? -1 : 1;
                    // The clamp stops the final position 0.2 from the centre on each side, so the
                    // pairs never reach the same point.
                    Vec3 pos = center.m_82549_(slideAxis.m_82490_(side * Math.max(0.2, open)));
                    doors.get(d).m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                }
                // Only the last step deals damage, so the slam fires once per cast.
                if (tick == CRUSH_CLOSE) {
                    applySlam(level, center, alongX, caster);
                }
            });
        }
        // Removal runs 12 delay units after the slam, at 33 from the cast.
        FormScheduler.schedule(CRUSH_WARN + CRUSH_CLOSE + 12,
            () -> doors.forEach(Entity::m_146870_));
        return doors;
    }

    /** The door meeting: everything caught in the doorway pays. */
    public static int applySlam(ServerLevel level, Vec3 center, boolean alongX, Entity caster) {
        // The box spans 3.5 each way along the slide axis, matching CRUSH_OPEN, and 1.5 across it,
        // half of DOOR_W. The axes swap with alongX.
        double halfSlide = alongX ? 3.5 : 1.5;
        double halfDepth = alongX ? 1.5 : 3.5;
        AABB zone = new AABB(center.f_82479_ - halfSlide, center.f_82480_ - 0.5, center.f_82481_ - halfDepth,
            center.f_82479_ + halfSlide, center.f_82480_ + DOOR_H, center.f_82481_ + halfDepth);
        int hits = 0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, zone,
                e -> victim(e, caster))) {
            e.f_19802_ = 0;
            e.m_6469_(caster.m_269291_().m_269333_(caster instanceof LivingEntity l ? l : null),
                CRUSH_DAMAGE);
            // Effect of 40 ticks (two seconds) at amplifier 2, given to every entity that is hit.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
            hits++;
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12626_,
            SoundSource.HOSTILE, 3f, 0.4f);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11668_,
            SoundSource.HOSTILE, 0.7f, 0.6f);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 1.5, center.f_82481_,
            2, 0.3, 0.6, 0.3, 0);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_,
            20, 0.4, 1.0, 0.4, 0.05);
        return hits;
    }

    /** One door slides 10 blocks toward the target; everything it tags
     *  gets flung along the line. */
    public static Display.BlockDisplay castPush(Entity caster, LivingEntity target) {
        ServerLevel level = (ServerLevel) caster.m_9236_();
        Vec3 dir = new Vec3(target.m_20185_() - caster.m_20185_(), 0, target.m_20189_() - caster.m_20189_());
        // A near-zero horizontal offset, with the caster directly above or below the target, falls
        // back to a fixed direction instead of normalising a zero vector.
        dir = dir.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : dir.m_82541_();
        boolean alongX = Math.abs(dir.f_82479_) >= Math.abs(dir.f_82481_);
        // The door starts 1.5 blocks in front of the caster so the caster is not inside its first
        // box.
        Vec3 start = caster.m_20182_().m_82549_(dir.m_82490_(1.5));
        Display.BlockDisplay door = panel(level, start, alongX, Blocks.f_50542_.m_49966_(), 0);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12627_,
            SoundSource.HOSTILE, 2f, 0.7f);

        // One set is shared by every scheduled step, so an entity the door meets again later in
        // the same cast is not hit twice.
        Set<Integer> tagged = new HashSet<>();
        for (int i = 1; i <= PUSH_RANGE; i++) {
            Vec3 pos = start.m_82549_(dir.m_82490_(i));
            // dir is reassigned above and so is not effectively final; this copy lets the lambda
            // capture it.
            Vec3 fDir = dir;
            // Step i runs at delay 8 + i, from 9 to 18, and the door is removed at 24.
            FormScheduler.schedule(8 + i, () -> {
                door.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                    3, 0.6, 0.6, 0.6, 0.01);
                applyPush(level, pos, fDir, tagged, caster);
            });
        }
        FormScheduler.schedule(8 + PUSH_RANGE + 6, door::m_146870_);
        return door;
    }

    /** The pursuing door: flings everyone it meets down the line, once each. */
    public static int applyPush(ServerLevel level, Vec3 pos, Vec3 dir,
                                Set<Integer> tagged, Entity caster) {
        // Square of 3.2 blocks around the door's current position, from 0.5 below it to DOOR_H
        // above.
        AABB zone = new AABB(pos.f_82479_ - 1.6, pos.f_82480_ - 0.5, pos.f_82481_ - 1.6,
            pos.f_82479_ + 1.6, pos.f_82480_ + DOOR_H, pos.f_82481_ + 1.6);
        int hits = 0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, zone,
                e -> victim(e, caster))) {
            // Set.add returns false for an id already present, and that entity is skipped.
            if (!tagged.add(e.m_19879_())) continue;
            e.f_19802_ = 0;
            e.m_6469_(caster.m_269291_().m_269333_(caster instanceof LivingEntity l ? l : null),
                PUSH_DAMAGE);
            // The knockback is 2.2 times the unit direction horizontally plus a fixed 0.7 upward,
            // so it always points down the push line.
            e.m_20334_(dir.f_82479_ * 2.2, 0.7, dir.f_82481_ * 2.2);
            e.f_19864_ = true;
            level.m_5594_(null, e.m_20183_(), SoundEvents.f_12599_,
                SoundSource.HOSTILE, 1.5f, 0.8f);
            hits++;
        }
        return hits;
    }

    private static boolean victim(LivingEntity e, Entity caster) {
        // Excludes the caster, any entity for which m_6084_ is false, anything ModTags.isDemon
        // matches, and players for whom m_7500_ or m_5833_ holds.
        return e != caster && e.m_6084_()
            && !ModTags.isDemon(e)
            && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    private static Display.BlockDisplay panel(ServerLevel level, Vec3 pos, boolean alongX,
                                      BlockState state, double shiftSlide) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("block_state", NbtUtils.m_129202_(state));
        // The inner panel is thinner and slightly smaller than the backing door.
        boolean frameMember = state.m_60713_(Blocks.f_50542_);
        float thickness = frameMember ? 0.18f : 0.3f;
        // Inner panels lose 0.3 in width and height, so 3.0 becomes 2.7.
        float slide = (float) DOOR_W - (frameMember ? 0.3f : 0f);
        float height = (float) DOOR_H - (frameMember ? 0.3f : 0f);
        float w = alongX ? thickness : slide;
        float d = alongX ? slide : thickness;
        // The 0.15 lift centres the 2.7-high inner panel inside the 3.0-high door: 0.15 + 2.7 +
        // 0.15 = 3.0.
        float raise = frameMember ? 0.15f : 0f;

        CompoundTag transform = new CompoundTag();
        // Both rotations are the identity quaternion, so only scale and translation shape the
        // block.
        transform.m_128365_("left_rotation", floats(0f, 0f, 0f, 1f));
        transform.m_128365_("right_rotation", floats(0f, 0f, 0f, 1f));
        // Subtracting half the width and depth centres the scaled block on the entity position;
        // shiftSlide is applied only on the slide axis.
        transform.m_128365_("translation", floats(-w / 2f + (alongX ? (float) shiftSlide : 0f),
            raise, -d / 2f + (alongX ? 0f : (float) shiftSlide)));
        transform.m_128365_("scale", floats(w, height, d));
        nbt.m_128365_("transformation", transform);
        CompoundTag brightness = new CompoundTag();
        // Fixed block and sky light of 15, so the doors render fully lit whatever the surrounding
        // light.
        brightness.m_128405_("block", 15);
        brightness.m_128405_("sky", 15);
        nbt.m_128365_("brightness", brightness);
        display.m_20258_(nbt);
        display.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        level.m_7967_(display);
        return display;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.m_128566_(v));
        return list;
    }

    /** Ground-line telegraph between the doors. */
    private static void warnLine(ServerLevel level, Vec3 center, Vec3 axis) {
        // The 0.5 step is exact in binary, so t goes from -3.5 to exactly 3.5, giving 15
        // particles.
        for (double t = -CRUSH_OPEN; t <= CRUSH_OPEN; t += 0.5) {
            Vec3 p = center.m_82549_(axis.m_82490_(t));
            level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }
}
