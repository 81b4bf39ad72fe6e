package com.quavovia.world.proc;

import com.quavovia.data.Breathing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

/**
 * THE TRAINING GROUND - one per breathing style: a fenced yard with a
 * torii gate and path, a dojo, a smithy, the Master's spot between stone
 * lanterns, a row of training dummies, and a yard dressed for the style.
 * Pure function of (frame, seed, style).
 */
public final class TrainingGround {
    private TrainingGround() {}

    public static final String KIND = "training_ground";

    static final int HALF = 26, CORE = 6;
    static final int FENCE = 20;

    // the style picked from the seed (a SplitMix64 mix over every breathing)
    public static Breathing breathingOf(long seed) {
        // SplitMix64 finaliser, which spreads nearby seeds across all bits before the reduction.
        // It draws from every breathing, so a generic ground can be sun or moon, unlike TEACHABLE.
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        Breathing[] ALL = KINDS;
        // floorMod keeps the index in 0..length-1 even when the mixed value is negative.
        return ALL[(int) Math.floorMod(z, (long) ALL.length)];
    }
    /**
     * Declared after its first use in source, but static initialisation still sets it before any
     * call to breathingOf.
     */
    static final Breathing[] KINDS = Breathing.values();

    // ==== THE CATALOGUE: one styled training ground per teachable style,
    // keyed `training_<id>`; the builder is keyed on the style.

    // the teachable styles, excluding sun and moon
    public static final Breathing[] TEACHABLE = {
        Breathing.WATER, Breathing.FLAME, Breathing.THUNDER, Breathing.WIND,
        Breathing.STONE, Breathing.MIST, Breathing.FLOWER, Breathing.INSECT,
        Breathing.SERPENT, Breathing.SOUND, Breathing.LOVE, Breathing.BEAST };

    public static final String PREFIX = "training_";

    // `training_ground` is the generic default (style picked by seed),
    // `training_<style>` a specific one.
    public static String kindOf(Breathing b) { return PREFIX + b.id(); }
    /** the breathing a ground kind belongs to, or null if it isn't a
        per-style kind. `training_ground` (style from the seed): null. */
    @Nullable public static Breathing breathingOfKind(String kind) {
        // training_ground itself starts with PREFIX, so it is excluded by name; otherwise its
        // suffix would be looked up as a style id.
        if (kind == null || !kind.startsWith(PREFIX) || kind.equals(KIND)) return null;
        return Breathing.byId(kind.substring(PREFIX.length()));
    }
    /** whether `kind` is a training-ground kind at all (generic or styled) */
    public static boolean isGround(String kind) {
        // True for the generic kind, or any kind whose suffix Breathing.byId resolves to a
        // non-null style.
        return KIND.equals(kind) || breathingOfKind(kind) != null;
    }
    /** every ground kind: one styled ground per teachable style, plus the
        generic default. */
    public static List<String> allKinds() {
        // Order is the TEACHABLE styles as listed, then the generic kind last: 13 entries.
        List<String> out = new ArrayList<>();
        for (Breathing b : TEACHABLE) out.add(kindOf(b));
        out.add(KIND);
        return out;
    }
    /** the ground's STYLE: its fixed breathing for `training_<style>`,
        or the seed-picked one `breathingOf(seed)` for the generic kind. */
    public static Breathing breathingOf(String kind, long seed) {
        Breathing b = breathingOfKind(kind);
        return b != null ? b : breathingOf(seed);
    }

    // where the Master stands (local u, v)
    public static final int[] MASTER_SPOT = {2, 0};

    /** the default ground (style picked by seed) */
    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        // The generic ground never spawns a Master.
        return layout(f, seed, ground, breathingOf(seed), false);
    }

    /** the ground for a SPECIFIC style. `withMaster` also spawns the
        style's Master on his spot (never for sun or moon). */
    public static Layout layout(Frame f, long seed, IntBinaryOperator ground,
                                Breathing b, boolean withMaster) {
        Layout t = new Layout();
        // All random draws share this generator in a fixed order, from the path through to the
        // theme. A new or reordered draw changes every later path stone, house and theme for the
        // same seed.
        RandomSource rng = RandomSource.m_216335_(seed);
        var accent = accent(b);
        ground = Kit.local(f, ground);
        Kit.terrain(t, ground, 26, HALF, CORE,
            Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());

        // --- the ENCLOSED YARD: a fence ring with a gap on the gate side
        for (int u = -FENCE; u <= FENCE; u++)
            for (int z = -FENCE; z <= FENCE; z++) {
                // The ring runs where |u| or |z| is 20. The gate side u = -20 leaves z -2..2 open:
                // five cells for the torii and the three-wide path.
                boolean ring = (Math.abs(u) == FENCE || Math.abs(z) == FENCE)
                    && !(u == -FENCE && Math.abs(z) <= 2);
                if (ring) t.set(u, 0, z, Blocks.f_50479_.m_49966_());
            }
        // --- 1. THE GATE: the torii, dressed in the style's accent
        int gateU = -FENCE, gateH = 3;
        Kit.torii(t, gateU, gateH, accent);

        // --- 2. THE PATH from the gate inward
        for (int u = gateU; u <= 0; u++)
            for (int z = -1; z <= 1; z++) t.set(u, -1, z, Kit.pathStone(rng));

        // --- 3. DOJO
        int dojoH = Kit.house(t, rng, Kit.DOJO, FENCE - 14, -6, 13, 13, 1, Direction.WEST, false);
        // accents on the side wall + a row of panels
        for (int z = -4; z <= 4; z += 4) t.set(FENCE - 3, 3, z, accent);
        for (int u = FENCE - 12; u <= FENCE - 4; u += 2)
            t.set(u, 2, -5, Blocks.f_50217_.m_49966_());
        t.set(FENCE - 3, 1, 5, Blocks.f_50618_.m_49966_());
        t.set(FENCE - 3, 1, -5, Blocks.f_50618_.m_49966_());
        // the style's accent on the dojo's roof top
        t.set(FENCE - 8, dojoH, 0, accent);

        // --- 4. THE SMITHY
        Kit.house(t, rng, Kit.SMITH, FENCE - 12, 10, 8, 7, 1, Direction.NORTH, false);
        t.set(10, 1, FENCE - 5, Blocks.f_50336_.m_49966_());
        t.set(13, 1, FENCE - 5, Blocks.f_50336_.m_49966_());

        // --- 5. THE MASTER'S SPOT: a paved patch between two stone lanterns
        for (int u = MASTER_SPOT[0] - 1; u <= MASTER_SPOT[0] + 1; u++)
            for (int z = MASTER_SPOT[1] - 1; z <= MASTER_SPOT[1] + 1; z++)
                t.set(u, -1, z, Blocks.f_50387_.m_49966_());
        // The patch u 1..3, z -1..1 at y -1 continues the path, which ends at u 0. The lanterns
        // stand three cells to either side.
        Kit.stoneLantern(t, MASTER_SPOT[0], MASTER_SPOT[1] - 3);
        Kit.stoneLantern(t, MASTER_SPOT[0], MASTER_SPOT[1] + 3);

        // --- 6. TRAINING DUMMIES in a row, leaving the path clear
        for (int z = -FENCE + 4; z <= FENCE - 4; z += 8)
            if (z != 0) Kit.dummy(t, -2, z);

        // --- 7. THE STYLE'S GROUND, laid by `theme`
        theme(t, rng, b, accent);

        // Sun and moon get no Master even when one is asked for. The spawn id is master_ plus the
        // style id, at y 0 on the paved patch.
        if (withMaster && b != Breathing.SUN && b != Breathing.MOON)
            t.spawn(MASTER_SPOT[0], 0, MASTER_SPOT[1], "master_" + b.id());
        return t;
    }

    static BlockState accent(Breathing b) {
        // All twelve teachable styles plus sun and moon are listed; default covers any other
        // value.
        return switch (b) {
            case WATER -> Blocks.f_50097_.m_49966_();
            case FLAME -> Blocks.f_50108_.m_49966_();
            case THUNDER -> Blocks.f_50098_.m_49966_();
            case WIND -> Blocks.f_50099_.m_49966_();
            case STONE -> Blocks.f_50102_.m_49966_();
            case MIST -> Blocks.f_50041_.m_49966_();
            case SERPENT -> Blocks.f_50105_.m_49966_();
            case LOVE -> Blocks.f_50096_.m_49966_();
            case BEAST -> Blocks.f_50101_.m_49966_();
            case SUN -> Blocks.f_50042_.m_49966_();
            case MOON -> Blocks.f_50500_.m_49966_();
            case SOUND -> Blocks.f_50291_.m_49966_();
            case INSECT -> Blocks.f_50104_.m_49966_();
            case FLOWER -> Blocks.f_50100_.m_49966_();
            default -> Blocks.f_50109_.m_49966_();
        };
    }

    /**
     * THE STYLE'S GROUND: dresses the yard west of the dummies for the
     * style, laid after the dojo. Sun and moon get their own yards too.
     */
    static void theme(Layout t, RandomSource rng, Breathing b, BlockState accent) {
        // Theme blocks go in after the houses, path and dummies, so they overwrite whatever they
        // land on, except where setIfAir is used. The yard spans roughly u -18..-4, between the
        // gate and the dummies at u -2.
        switch (b) {
            case SUN -> {
                // a paved square with corner posts, ringed by tall plants
                for (int u = -15; u <= -7; u++)
                    for (int z = -4; z <= 4; z++) t.set(u, 0, z, Blocks.f_50741_.m_49966_());
                for (int[] c : new int[][]{{-15,-4},{-15,4},{-7,-4},{-7,4}}) {
                    t.set(c[0], 1, c[1], Blocks.f_50479_.m_49966_());
                    t.set(c[0], 2, c[1], Blocks.f_50683_.m_49966_());
                }
                // the plant ring
                for (int k = 0; k < 20; k++) {
                    // Twenty points on an ellipse centred on (-11, 0), radius 7 along u and 9
                    // along z, so it encloses the paved square. Rounding can put two points on one
                    // cell.
                    double a = 2 * Math.PI * k / 20.0;
                    int u = -11 + (int) Math.round(Math.cos(a) * 7);
                    int z = (int) Math.round(Math.sin(a) * 9);
                    tallPlant(t, u, z, Blocks.f_50355_.m_49966_());
                }
            }
            case WATER -> {
                // a wall with a falling column in front, and a pond
                for (int z = -6; z <= 6; z++)
                    for (int y = 0; y <= 7; y++)
                        t.set(-18, y, z, rng.m_188503_(4) == 0 ? Blocks.f_50079_.m_49966_() : Blocks.f_50069_.m_49966_());
                // The second layer is solid only where |z| > 2 or at y 0. That leaves a five-wide
                // opening behind the falling column.
                for (int z = -6; z <= 6; z++)
                    for (int y = 0; y <= 5; y++)
                        if (Math.abs(z) > 2 || y < 1) t.set(-17, y, z, Blocks.f_50069_.m_49966_());
                // the falling column, with a lip above it
                for (int z = -1; z <= 1; z++) for (int y = 0; y <= 7; y++) t.set(-16, y, z, Blocks.f_49990_.m_49966_());
                // The lip caps that opening at y 7.
                for (int z = -2; z <= 2; z++) t.set(-17, 7, z, Blocks.f_50069_.m_49966_());
                Kit.pond(t, rng, -12, 0, 4, 5, false);
                t.set(-10, 0, 4, Blocks.f_50069_.m_49966_());
                t.set(-10, 1, 4, Blocks.f_50334_.m_49966_());
            }
            case FLAME -> {
                // a ring of fires around a centre one
                for (int k = 0; k < 8; k++) {
                    // Eight points at radius 5 around (-11, 0). For example, k = 1 rounds 3.54 to
                    // 4, giving (-7, 4).
                    double a = 2 * Math.PI * k / 8.0;
                    int u = -11 + (int) Math.round(Math.cos(a) * 5);
                    int z = (int) Math.round(Math.sin(a) * 5);
                    t.set(u, 0, z, Blocks.f_50450_.m_49966_());
                    t.set(u, 1, z, Blocks.f_50683_.m_49966_());
                }
                t.set(-11, 0, 0, Blocks.f_152477_.m_49966_());
                // scattered ground patches
                for (int u = -16; u <= -6; u++) for (int z = -6; z <= 6; z++)
                    if (rng.m_188503_(3) == 0) t.set(u, -1, z, Blocks.f_50546_.m_49966_());
            }
            case THUNDER -> {
                // a tall rod in the middle, scattered ground patches, and a
                // line of markers
                for (int y = 0; y <= 9; y++) t.set(-11, y, 0, y < 8 ? Blocks.f_50010_.m_49966_() : Blocks.f_152510_.m_49966_());
                // Tops the rod: y 0..7 is one block, y 8..9 another, and this one sits at y 10.
                t.set(-11, 10, 0, Blocks.f_152587_.m_49966_());
                for (int u = -15; u <= -7; u++) for (int z = -4; z <= 4; z++)
                    if (rng.m_188503_(2) == 0) t.set(u, -1, z, Blocks.f_50574_.m_49966_());
                // Markers at z -10, -5, 0, 5 and 10.
                for (int z = -10; z <= 10; z += 5) t.set(-14, 0, z, Blocks.f_152502_.m_49966_());
            }
            case BEAST -> {
                // rough ground: random patches and scatter between two trees
                for (int i = 0; i < 9; i++) {
                    // u falls in -17..-6 and z in -12..12. The second branch also writes u + 1,
                    // reaching u -5.
                    int u = -17 + rng.m_188503_(12), z = -12 + rng.m_188503_(25);
                    if (rng.m_188499_()) t.set(u, 0, z, Blocks.f_49999_.m_49966_());
                    else { t.set(u, 0, z, Blocks.f_50079_.m_49966_()); t.set(u + 1, 0, z, Blocks.f_50652_.m_49966_()); }
                }
                // setIfAir leaves the patches above untouched.
                for (int i = 0; i < 14; i++) t.setIfAir(-17 + rng.m_188503_(12), 0, -12 + rng.m_188503_(25), Blocks.f_50685_.m_49966_());
                Kit.pine(t, rng, -16, -12, 0);
                Kit.pine(t, rng, -16, 12, 0);
            }
            case WIND -> {
                // a line of poles flying cloth, over scattered ground cover
                for (int z = -12; z <= 12; z += 6) {
                    for (int y = 0; y <= 7; y++) t.set(-12, y, z, Blocks.f_50480_.m_49966_());
                    t.set(-12, 7, z + 1, Blocks.f_50041_.m_49966_());
                    t.set(-12, 6, z + 1, Blocks.f_50099_.m_49966_());
                }
                for (int u = -17; u <= -6; u++) for (int z = -14; z <= 14; z++)
                    if (rng.m_188503_(3) == 0) t.setIfAir(u, 0, z, Blocks.f_50359_.m_49966_());
            }
            case STONE -> {
                // three boulders to split, and a standing piece by the fence
                for (int[] blk : new int[][]{{-14,-7},{-12,5},{-8,-1}}) {
                    // |u| + |z| + y <= 3 keeps all 9 cells at y 0 and y 1, and only the centre and
                    // its four neighbours at y 2: 23 blocks per boulder.
                    for (int u = -1; u <= 1; u++) for (int z = -1; z <= 1; z++)
                        for (int y = 0; y <= 2; y++) if (Math.abs(u) + Math.abs(z) + y <= 3)
                            t.set(blk[0] + u, y, blk[1] + z, Blocks.f_50069_.m_49966_());
                }
                for (int y = 0; y <= 4; y++) t.set(-16, y, 0, Blocks.f_50387_.m_49966_());
                for (int y = 1; y <= 3; y++) t.set(-15, y, 0, Blocks.f_50184_.m_49966_());
            }
            case MIST -> {
                // bamboo stands either side, a ground patch in the middle
                for (int i = 0; i < 14; i++) Kit.bamboo(t, rng, -17 + rng.m_188503_(12), (rng.m_188499_() ? 1 : -1) * (6 + rng.m_188503_(8)), 0);
                for (int u = -14; u <= -8; u++) for (int z = -3; z <= 3; z++)
                    t.set(u, -1, z, Blocks.f_152544_.m_49966_());
                t.set(-11, 0, 0, Blocks.f_152543_.m_49966_());
            }
            case FLOWER -> flowers(t, rng, new BlockState[]{Blocks.f_50119_.m_49966_(), Blocks.f_50112_.m_49966_(), Blocks.f_50116_.m_49966_(), Blocks.f_50120_.m_49966_()});
            case INSECT -> {
                Kit.wisteria(t, rng, -14, -8, 0);
                Kit.wisteria(t, rng, -14, 8, 0);
                flowers(t, rng, new BlockState[]{Blocks.f_50114_.m_49966_(), Blocks.f_50115_.m_49966_(), Blocks.f_50113_.m_49966_()});
            }
            case LOVE -> {
                Kit.cherry(t, rng, -14, -8, 0);
                Kit.cherry(t, rng, -14, 8, 0);
                for (int u = -17; u <= -6; u++) for (int z = -12; z <= 12; z++)
                    if (rng.m_188503_(3) == 0) t.setIfAir(u, 0, z, Blocks.f_271445_.m_49966_());
            }
            case SERPENT -> {
                // serpent: a winding path, with posts alternating either side
                for (int u = -18; u <= -5; u++) {
                    // z = round(7 sin(0.55 (u + 18))) is 0 at u = -18 and 7 at u = -15, swinging
                    // within ±7. Each step lays a three-wide band.
                    int z = (int) Math.round(Math.sin((u + 18) * 0.55) * 7);
                    for (int w = -1; w <= 1; w++) t.set(u, -1, z + w, Blocks.f_50223_.m_49966_());
                }
                // Posts at u -16, -13, -10, -7 and -4, alternating between z 10 and -10.
                for (int i = 0; i < 5; i++) t.set(-16 + i * 3, 0, i % 2 == 0 ? 10 : -10, Blocks.f_50609_.m_49966_());
            }
            case SOUND -> {
                // a row of topped blocks, and a frame with a bell hung in it
                for (int z = -9; z <= 9; z += 6) {
                    t.set(-12, 0, z, Blocks.f_50065_.m_49966_());
                    t.set(-12, 1, z, Blocks.f_50618_.m_49966_());
                }
                for (int y = 0; y <= 4; y++) {
                    t.set(-16, y, -2, Blocks.f_50004_.m_49966_());
                    t.set(-16, y, 2, Blocks.f_50004_.m_49966_());
                }
                for (int z = -2; z <= 2; z++) t.set(-16, 5, z, Blocks.f_50745_.m_49966_());
                // Hung from the ceiling at y 4, directly under the crossbeam at y 5 and between
                // the posts at z ±2.
                t.set(-16, 4, 0, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
            }
            case MOON -> {
                // a post under a crescent arc, scattered ground cover and
                // patches, and two topped posts
                for (int y = 0; y <= 3; y++) t.set(-14, y, 0, Blocks.f_50734_.m_49966_());
                for (int a8 = 0; a8 <= 10; a8++) {
                    // Angles sweep from 0.15π to 0.85π. The ends land at z ±4, y 6 and the middle
                    // at z 0, y 9, arching over the post's top at y 3.
                    double ang = Math.PI * (0.15 + 0.7 * a8 / 10.0);
                    int zz = (int) Math.round(Math.cos(ang) * 5);
                    int yy = 4 + (int) Math.round(Math.sin(ang) * 5);
                    t.set(-14, yy, zz, Blocks.f_152490_.m_49966_());
                    // Points 2..8 get a second block beneath, thickening the middle of the arc.
                    if (a8 > 1 && a8 < 9) t.set(-14, yy - 1, zz, Blocks.f_50210_.m_49966_());
                }
                for (int i = 0; i < 12; i++) t.setIfAir(-17 + rng.m_188503_(12), 0, -12 + rng.m_188503_(25), Blocks.f_50036_.m_49966_());
                for (int u = -17; u <= -6; u++) for (int z = -12; z <= 12; z++)
                    if (rng.m_188503_(3) == 0) t.set(u, -1, z, Blocks.f_50546_.m_49966_());
                // Posts at z -8, 0 and 8.
                for (int z = -8; z <= 8; z += 8) {
                    t.set(-9, 0, z, Blocks.f_50609_.m_49966_());
                    t.set(-9, 1, z, Blocks.f_50682_.m_49966_());
                }
            }
            default -> {}
        }
    }

    static void flowers(Layout t, RandomSource rng, BlockState[] kinds) {
        for (int u = -17; u <= -6; u++) for (int z = -13; z <= 13; z++) {
            // |z| <= 1 is skipped before any draw, keeping the path clear. About two thirds of the
            // other cells get a flower, and kinds must be non-empty.
            if (Math.abs(z) <= 1 || rng.m_188503_(3) == 0) continue;
            t.setIfAir(u, 0, z, kinds[rng.m_188503_(kinds.length)]);
        }
    }

    static void tallPlant(Layout t, int u, int z, BlockState plant) {
        // Both halves are set, lower at y 0 and upper at y 1, so the plant stands as one two-block
        // piece.
        t.set(u, 0, z, plant.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER));
        t.set(u, 1, z, plant.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER));
    }
}
