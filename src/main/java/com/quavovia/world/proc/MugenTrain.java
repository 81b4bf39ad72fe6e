package com.quavovia.world.proc;

import com.quavovia.npc.SlayerNpcEntity;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The Mugen Train site: a track, a station, and a train that either stands on
 * the rails or lies overturned beside them.
 *
 * <p>The wreck is computed from the intact train: each segment is rolled onto
 * its side and shifted a little along the track.</p>
 *
 * <p>Coordinates are along-track {@code u}, height {@code y} and cross-track
 * {@code v}; the {@link Frame} does the world mapping.</p>
 */
public final class MugenTrain {

    public static final String KIND = "mugen_train";

    /** Track and train extents along u. */
    public static final int TRACK_U0 = -92, TRACK_U1 = 92;
    /**
     * TRAIN_U1 is the loco's front row: 68 + 17 + 1 = 86.
     */
    public static final int TRAIN_U0 = 22, TRAIN_U1 = 86;

    /**
     * Coaches are 12 long with a one-block gap (34, 47, 60), which the version 2 gangway fills.
     */
    static final int[] CARS = {22, 35, 48};
    static final int CAR_LEN = 12;
    static final int TENDER_U = 61;
    static final int LOCO_U = 68;

    // ---- palette -------------------------------------------------------
    static final BlockState AIR = Blocks.f_50016_.m_49966_();
    static final BlockState BLACK = Blocks.f_50505_.m_49966_();
    static final BlockState BODY = Blocks.f_50302_.m_49966_();
    static final BlockState TRIM = Blocks.f_50504_.m_49966_();
    static final BlockState GOLD = Blocks.f_50074_.m_49966_();
    static final BlockState PANEL = Blocks.f_50745_.m_49966_();
    static final BlockState GLASS = Blocks.f_50363_.m_49966_();
    static final BlockState ROOF = Blocks.f_50734_.m_49966_();
    static final BlockState ROOF_SLAB = Blocks.f_50708_.m_49966_();
    static final BlockState FLOOR = Blocks.f_50745_.m_49966_();
    static final BlockState GRAVEL = Blocks.f_49994_.m_49966_();
    static final BlockState SLEEPER = Blocks.f_50741_.m_49966_();
    static final BlockState EMBANK = Blocks.f_50652_.m_49966_();
    static final BlockState PILLAR = Blocks.f_50222_.m_49966_();
    static final BlockState RAIL = Blocks.f_50156_.m_49966_()
        .m_61124_(BlockStateProperties.f_61403_, RailShape.EAST_WEST);
    static final BlockState LANTERN = Blocks.f_50681_.m_49966_()
        .m_61124_(LanternBlock.f_153459_, true);

    static BlockState stair(BlockState s, Direction facing, boolean top) {
        return s.m_61124_(StairBlock.f_56841_, facing)
            .m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    // =====================================================================
    //  LAYOUT
    // =====================================================================

    public static Layout layout(Frame f, long seed, IntBinaryOperator ground,
                                boolean overturned) {
        // Defaults to version 2.
        return layout(f, seed, ground, overturned, 2);
    }

    /**
     * @param ver 1 = track, station and train; 2 also adds the station extras
     *            and, for a standing train, the coach extras.
     */
    public static Layout layout(Frame f, long seed, IntBinaryOperator ground,
                                boolean overturned, int ver) {
        Layout l = new Layout();

        // The station is laid after the track; both write v 3 at y 0.
        track(l, f, ground);
        station(l, f);
        if (ver >= 2) stationExtras(l);

        // The wreck is built from train() alone, so it never has coach extras, whatever ver is.
        if (overturned) {
            wreck(l, f, seed);
        } else {
            train(l, f);
            if (ver >= 2) for (int c : CARS) carExtras(l, c);
        }
        return l;
    }

    // ---- track & ballast -----------------------------------------------

    static void track(Layout l, Frame f, IntBinaryOperator ground) {
        for (int u = TRACK_U0; u <= TRACK_U1; u++) {
            // Height relative to the frame origin, sampled only on the centre line. More than 5
            // below counts as a bridge.
            int g = ground.applyAsInt(f.x(u, 0), f.z(u, 0)) - f.oy();
            boolean bridge = g < -5;

            for (int v = -3; v <= 3; v++) l.clearUp(u, 0, v, 8);

            // ballast bed below the rails
            for (int v = -2; v <= 2; v++) {
                // Sleepers sit on even u, gravel on odd.
                l.set(u, -1, v, bridge ? PILLAR
                    : (Math.floorMod(u, 2) == 0 && Math.abs(v) <= 2) ? SLEEPER : GRAVEL);
                if (!bridge) l.fillDown(u, -2, v, EMBANK, 24);
            }
            // Piers stand every 8 blocks (u -88, -80, …) and reach down as far as 40.
            if (bridge && Math.floorMod(u, 8) == 0) {
                for (int v : new int[]{ -2, 2 }) l.fillDown(u, -2, v, PILLAR, 40);
                l.fill(u, u, -2, -2, -1, 1, PILLAR);
            }
            if (bridge) {
                l.set(u, 0, -3, Blocks.f_50609_.m_49966_());
                l.set(u, 0, 3, Blocks.f_50609_.m_49966_());
            }
            l.set(u, 0, -1, RAIL);
            l.set(u, 0, 1, RAIL);
        }
    }

    // ---- station: platform with canopy, and the station house ---------

    static void station(Layout l, Frame f) {
        int u0 = -90, u1 = -62;
        for (int u = u0; u <= u1; u++) {
            // clear the far-side corridor for the whole width
            for (int v = 3; v <= 16; v++) l.clearUp(u, 1, v, 9);

            // ---- platform : v 3..8
            for (int v = 3; v <= 8; v++) {
                l.set(u, 0, v, v == 3 ? Blocks.f_50470_.m_49966_()
                    : Blocks.f_50222_.m_49966_());
                l.fillDown(u, -1, v, PILLAR, 24);
            }
            // canopy roof
            for (int v = 3; v <= 9; v++) l.set(u, 5, v, Blocks.f_50745_.m_49966_());
            l.set(u, 5, 2, stair(Blocks.f_50373_.m_49966_(), Direction.NORTH, true).m_60717_(Rotation.NONE));
            // ridge on the canopy
            l.set(u, 6, 5, Blocks.f_50403_.m_49966_());
            l.set(u, 6, 6, Blocks.f_50745_.m_49966_());
            l.set(u, 6, 7, Blocks.f_50403_.m_49966_());
            // posts, lanterns and benches
            if (Math.floorMod(u - u0, 6) == 0) {
                for (int y = 1; y <= 4; y++) {
                    l.set(u, y, 4, Blocks.f_50004_.m_49966_());
                    l.set(u, y, 8, Blocks.f_50004_.m_49966_());
                }
            }
            if (Math.floorMod(u - u0, 6) == 3) {
                l.set(u, 4, 6, LANTERN);
                l.set(u, 1, 7, stair(Blocks.f_50269_.m_49966_(), Direction.SOUTH, false));
            }
        }

        // ---- station house block : u -84..-70, v 9..15
        int b0 = -84, b1 = -70;
        for (int u = b0; u <= b1; u++) {
            for (int v = 9; v <= 15; v++) {
                l.set(u, 0, v, Blocks.f_50222_.m_49966_());
                l.fillDown(u, -1, v, PILLAR, 24);
                boolean edge = (u == b0 || u == b1 || v == 9 || v == 15);
                for (int y = 1; y <= 4; y++) {
                    if (edge) {
                        // Corner posts, plus a post every 4 blocks on the long walls: -84, -80,
                        // -76, -72 and the corner at -70.
                        boolean post = (u == b0 || u == b1) && (v == 9 || v == 15)
                            || (Math.floorMod(u - b0, 4) == 0 && (v == 9 || v == 15));
                        // Windows at -82, -78 and -74, on the v 15 wall only.
                        boolean window = !post && (y == 2 || y == 3) && v == 15 && Math.floorMod(u - b0, 4) == 2;
                        boolean door = v == 9 && (u == -77 || u == -78) && y <= 3;
                        l.set(u, y, v, door ? AIR
                            : post ? Blocks.f_50004_.m_49966_()
                            : window ? Blocks.f_50185_.m_49966_()
                            : y == 4 ? Blocks.f_50745_.m_49966_()
                            : Blocks.f_50287_.m_49966_());
                    } else {
                        l.set(u, 1, v, AIR);
                    }
                }
                // roof + eaves
                l.set(u, 5, v, Blocks.f_152559_.m_49966_());
            }
            l.set(u, 5, 16, stair(Blocks.f_152560_.m_49966_(), Direction.NORTH, false));
            l.set(u, 6, 12, Blocks.f_152561_.m_49966_());
        }
        // inside lanterns + benches
        l.set(-80, 4, 12, LANTERN);
        l.set(-74, 4, 12, LANTERN);
        l.set(-82, 1, 13, stair(Blocks.f_50269_.m_49966_(), Direction.EAST, false));
        l.set(-72, 1, 13, stair(Blocks.f_50269_.m_49966_(), Direction.WEST, false));
    }

    /** Version 2 — additions around the station. */
    static void stationExtras(Layout l) {
        // ---- a roofed tower behind the station house
        int cu = -77, cv = 17;
        // The tower spans u -78..-76, v 16..18, y 0..9. It is written after station(), so its v 16
        // column covers the house eave there.
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            l.fillDown(cu + a, -1, cv + b, PILLAR, 24);
            for (int y = 0; y <= 9; y++) {
                l.set(cu + a, y, cv + b, (Math.abs(a) == 1 && Math.abs(b) == 1)
                    ? Blocks.f_50004_.m_49966_()
                    : Blocks.f_50287_.m_49966_());
            }
        }
        l.set(cu, 8, cv - 2, Blocks.f_50542_.m_49966_());
        l.set(cu, 8, cv - 1, Blocks.f_50333_.m_49966_());
        l.set(cu - 1, 8, cv - 2, Blocks.f_50124_.m_49966_()
            .m_61124_(ButtonBlock.f_54117_, Direction.NORTH));
        Kit.roof(l, Kit.SMITH, cu - 2, cv - 2, cu + 2, cv + 2, 10);

        // ---- a counter at the platform's west end
        for (int v = 4; v <= 7; v++) {
            l.set(-88, 1, v, v == 5 || v == 6 ? Blocks.f_50217_.m_49966_()
                : Blocks.f_50745_.m_49966_());
            l.set(-88, 3, v, Blocks.f_50403_.m_49966_());
        }
        l.set(-89, 1, 5, Blocks.f_50618_.m_49966_());

        // ---- two posts with a lintel on the platform (v 4)
        for (int y = 1; y <= 2; y++) {
            l.set(-70, y, 4, Blocks.f_50479_.m_49966_());
            l.set(-68, y, 4, Blocks.f_50479_.m_49966_());
        }
        for (int u = -70; u <= -68; u++) l.set(u, 3, 4, Blocks.f_50041_.m_49966_());

        // ---- posts along the platform's back edge
        for (int u = -86; u <= -64; u += 6) l.set(u, 1, 8, Blocks.f_50276_.m_49966_());
    }

    /** Version 2 — coach dressing: ceiling trapdoors, wall lamps, the gangway frame. */
    static void carExtras(Layout l, int u0) {
        int u1 = u0 + CAR_LEN - 1;
        // Ends excluded: u0+1 .. u0+10.
        for (int u = u0 + 1; u < u1; u++) {
            for (int v : new int[]{-1, 1})
                l.set(u, 4, v, Blocks.f_50217_.m_49966_().m_61124_(TrapDoorBlock.f_57515_, Half.TOP));
            if (Math.floorMod(u - u0, 3) == 0) { // wall lamps
                l.set(u, 3, -2, Blocks.f_50370_.m_49966_());
                l.set(u, 3, 2, Blocks.f_50370_.m_49966_());
            }
        }
        // gangway frame past the front end, gold marks near the rear
        l.set(u1 + 1, 1, 0, FLOOR);
        l.set(u1 + 1, 1, -1, BLACK);
        l.set(u1 + 1, 1, 1, BLACK);
        for (int y = 2; y <= 3; y++) { l.set(u1 + 1, y, -1, BLACK); l.set(u1 + 1, y, 1, BLACK); }
        l.set(u1 + 1, 4, 0, BLACK);
        l.set(u0 + 2, 4, -2, GOLD);
        l.set(u0 + 2, 4, 2, GOLD);
    }

    /** A passenger coach: walls with windows, benches, lanterns and a roof. */
    static void car(Layout l, int u0) {
        int u1 = u0 + CAR_LEN - 1;
        for (int u = u0; u <= u1; u++) {
            boolean end = (u == u0 || u == u1);
            for (int v = -2; v <= 2; v++) {
                // deck
                l.set(u, 1, v, FLOOR);
                boolean wall = Math.abs(v) == 2 || end;
                for (int y = 2; y <= 4; y++) {
                    // Side windows skip every third u. End walls keep a two-high doorway at v 0.
                    BlockState s = !wall ? AIR
                        : (end && v == 0 && y <= 3) ? AIR
                        : y == 2 ? BODY
                        : (y == 3 && !end && Math.floorMod(u - u0, 3) != 0) ? GLASS
                        : y == 4 ? TRIM : PANEL;
                    l.set(u, y, v, s);
                }
                // roof
                l.set(u, 5, v, Math.abs(v) == 2 ? ROOF_SLAB : ROOF);
            }
            l.set(u, 6, 0, ROOF_SLAB);
            l.set(u, 1, 2, BLACK);
            l.set(u, 1, -2, BLACK);
            // a pair of benches facing each other across the aisle
            if (!end && Math.floorMod(u - u0, 3) == 1) {
                l.set(u, 2, -1, stair(Blocks.f_50269_.m_49966_(), Direction.EAST, false));
                l.set(u, 2, 1, stair(Blocks.f_50269_.m_49966_(), Direction.WEST, false));
            }
            // a hanging lantern down the centre
            if (!end && Math.floorMod(u - u0, 4) == 2) l.set(u, 4, 0, LANTERN);
            // wheels
            if (Math.floorMod(u - u0, 4) == 1) {
                l.set(u, 0, -2, BLACK);
                l.set(u, 0, 2, BLACK);
            }
        }
    }

    /** The tender: a walled load bed. */
    static void tender(Layout l, int u0) {
        // Six long: the end walls are u0 and u0+5.
        for (int u = u0; u < u0 + 6; u++) {
            for (int v = -2; v <= 2; v++) {
                l.set(u, 1, v, BLACK);
                for (int y = 2; y <= 3; y++) {
                    l.set(u, y, v, (Math.abs(v) == 2 || u == u0 || u == u0 + 5)
                        ? BODY : Blocks.f_50353_.m_49966_());
                }
            }
            if (Math.floorMod(u - u0, 3) == 1) { l.set(u, 0, -2, BLACK); l.set(u, 0, 2, BLACK); }
        }
    }

    /** The engine: cab at the tender end, boiler ahead of it. */
    static void loco(Layout l, int u0) {
        // For LOCO_U 68 this is 85. The buffer row at 86 equals TRAIN_U1.
        int u1 = u0 + 17; // front end
        for (int u = u0; u <= u1; u++) {
            // Cab spans u0..u0+4. The boiler ahead covers only v -1..1.
            boolean cab = u < u0 + 5;
            for (int v = -2; v <= 2; v++) {
                l.set(u, 1, v, Math.abs(v) == 2 ? TRIM : BLACK);
                if (cab) {
                    for (int y = 2; y <= 5; y++) {
                        boolean wall = Math.abs(v) == 2 || u == u0;
                        BlockState s = !wall ? AIR : (y == 3 || y == 4)
                            ? (u == u0 && v == 0 ? AIR : GLASS) : BLACK;
                        l.set(u, y, v, s);
                    }
                    l.set(u, 6, v, ROOF);
                } else if (Math.abs(v) <= 1) {
                    for (int y = 2; y <= 4; y++) l.set(u, y, v, BLACK);
                    if (Math.floorMod(u - u0, 4) == 0) { l.set(u, 3, -2, GOLD); l.set(u, 3, 2, GOLD); }
                }
            }
            if (Math.floorMod(u - u0, 3) == 1) { l.set(u, 0, -2, TRIM); l.set(u, 0, 2, TRIM); }
        }
        // chimney, dome, headlight, front row
        for (int y = 5; y <= 7; y++) l.set(u1 - 3, y, 0, BLACK);
        l.set(u1 - 3, 8, 0, Blocks.f_50683_.m_49966_());
        l.set(u0 + 9, 5, 0, BLACK); l.set(u0 + 9, 6, 0, GOLD);
        l.set(u1, 3, 0, Blocks.f_50701_.m_49966_());
        for (int v = -2; v <= 2; v++) l.set(u1 + 1, 1, v, Blocks.f_50183_.m_49966_());
    }

    static void train(Layout l, Frame f) {
        for (int c : CARS) car(l, c);
        tender(l, TENDER_U);
        loco(l, LOCO_U);
    }

    // =====================================================================
    //  WRECK — the same train, derailed
    // =====================================================================

    /** Clears the space the standing train occupies. */
    public static Layout clearTrain() {
        Layout l = new Layout();
        // Runs to TRAIN_U1 + 1 = 87.
        for (int u = TRAIN_U0; u <= TRAIN_U1 + 1; u++)
            for (int v = -2; v <= 2; v++)
                for (int y = 1; y <= 8; y++) l.set(u, y, v, AIR);
        // Wheels sit at y 0, v ±2; the rails at v ±1 are kept.
        for (int u = TRAIN_U0; u <= TRAIN_U1 + 1; u++) {
            l.set(u, 0, -2, AIR); l.set(u, 0, 2, AIR);
        }
        return l;
    }

    static void wreck(Layout l, Frame f, long seed) {
        // Build the intact train into a scratch layout, then roll and shift
        // each segment on its own.
        Layout up = new Layout();
        train(up, f);
        RandomSource r = RandomSource.m_216335_(seed);

        // five segments; each rolls onto one side and shifts along the track
        boolean[] right = new boolean[5];
        int[] shift = new int[5];
        // Draws are made per segment in this order, then the debris. The same seed gives the same
        // wreck, and reordering any draw changes every wreck.
        for (int i = 0; i < 5; i++) {
            right[i] = r.m_188503_(3) != 0;          // 2/3 roll right, 1/3 left
            shift[i] = r.m_188503_(3) - 1;           // slide a block either way
        }
        for (Layout.Op op : up.ops) {
            // The segment comes from the unshifted u, so a segment's shift never changes which
            // roll it gets.
            int seg = segment(op.u());
            // Air is skipped, so cab and door openings are not carried over; removing the standing
            // train is left to clearTrain.
            if (op.state().m_60795_()) continue;
            boolean rt = right[seg];
            // Rolls about the track axis: right maps (y, v) to (v 4+y, y 2-v), left to (v -4-y, y
            // 2+v). A deck block at y 1, v -2 rolled right lands at v 5, y 4, and the wall at v 2
            // lands on the ground at y 0.
            int nv = rt ? (4 + op.y()) : (-4 - op.y());
            int ny = rt ? (2 - op.v()) : (2 + op.v());
            // directional stairs and rails become plain blocks once rolled
            BlockState s = op.state();
            // Facing and rail shape would be wrong once rolled, so stairs and rails become one
            // plain block.
            if (s.m_61138_(StairBlock.f_56841_) || s.m_61138_(BlockStateProperties.f_61403_))
                s = Blocks.f_50741_.m_49966_();
            if (s.m_60713_(Blocks.f_50681_)) s = Blocks.f_50681_.m_49966_();
            // A half slab turned on its side would not match, so slabs are made double.
            if (s.m_60734_() instanceof SlabBlock) s = s.m_61124_(SlabBlock.f_56353_, SlabType.DOUBLE);
            if (s.m_60713_(Blocks.f_50683_)) s = Blocks.f_50683_.m_49966_();
            l.set(op.u() + shift[seg], ny, nv, s);
            // Only blocks that land at y 0 get up to 12 blocks filled beneath them.
            if (ny == 0) l.fillDown(op.u() + shift[seg], -1, nv, Blocks.f_50546_.m_49966_(), 12);
        }
        // debris scattered on both sides of the track
        for (int i = 0; i < 70; i++) {
            int u = TRAIN_U0 + r.m_188503_(64);
            int v = (r.m_188499_() ? 1 : -1) * (3 + r.m_188503_(11));
            l.setIfAir(u, 1 + r.m_188503_(2), v,
                r.m_188503_(3) == 0 ? Blocks.f_50546_.m_49966_()
                : r.m_188499_() ? Blocks.f_50745_.m_49966_() : Blocks.f_50302_.m_49966_());
        }
        // debris along the track edges
        for (int u = 22; u <= 86; u += 7)
            l.setIfAir(u, 0, ((u & 1) == 0 ? 2 : -2), Blocks.f_50546_.m_49966_());
    }

    /**
     * Gap columns (34, 47, 60, 67) go with the segment behind them, and anything below 22 goes
     * with segment 0.
     */
    static int segment(int u) {
        if (u >= LOCO_U) return 4;
        if (u >= TENDER_U) return 3;
        if (u >= CARS[2]) return 2;
        if (u >= CARS[1]) return 1;
        return 0;
    }

    /** Replaces the standing train with the wreck and sets any NPCs aboard down beside the track. */
    public static void derail(ServerLevel level, Frame f, long seed) {
        // The train is cleared before the wreck is written; the reverse order would erase the edge
        // debris at y 0, v ±2.
        ProcPiece.apply(level, clearTrain(), f, null);
        Layout w = new Layout();
        wreck(w, f, seed);
        ProcPiece.apply(level, w, f, null);

        // NPCs on the train are moved to the ground beside it
        AABB aabb = new AABB(f.pos(TRAIN_U0 - 4, -2, -6))
            .m_82367_(new AABB(f.pos(TRAIN_U1 + 1, 10, 6)));
        for (SlayerNpcEntity h : level.m_45976_(SlayerNpcEntity.class, aabb)) {
            // This uses the level's random, not the seed, so NPC spots vary between runs. Targets
            // are u 46..53 at v -10.
            BlockPos to = f.pos(TRAIN_U0 + 24 + level.f_46441_.m_188503_(8), 0, -10);
            // The wreck is already placed, so the heightmap stands NPCs on top of any wreck blocks
            // there.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                to.m_123341_(), to.m_123343_());
            h.m_6021_(to.m_123341_() + 0.5, y, to.m_123343_() + 0.5);
        }
    }

    /** Where Akaza stands. */
    public static BlockPos akazaSpot(Frame f) {
        // u 52 lies inside the third coach's span 48..59.
        return f.pos(LOCO_U - 16, 1, -6); // beside the third coach, off the track
    }

    private MugenTrain() {}
}
