/*
 * Static helpers that describe builds as queued operations on a Layout, in local coordinates where
 * u and v run across a site and y = -1 is the graded ground surface. terrain shapes that ground
 * through a height function, which local can adapt from a Frame and a world height lookup. house
 * then lays foundation, storeys, door and balconies, and passes a rectangle one block wider on
 * each side to roof, returning the level roof reports. The other placing methods add single
 * features at a column, and the Palette constants bundle the states a house and its roof draw
 * from. These methods only append to the Layout's lists, so the order of calls is the order in
 * which ops are queued.
 */
package com.quavovia.world.proc;

import com.quavovia.registry.ModBlocks;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BambooLeaves;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/** The builder kit: building and grounds pieces, all literal blocks. */
final class Kit {

    /**
     * The shared air state, queued by house to hollow its shell and to cut door and balcony
     * openings.
     */
    static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /**
     * Starts from the block's state and sets both facing and half, so callers get one fixed
     * orientation; roof uses top = true for the upside-down eave band.
     */
    static BlockState stair(Block block, Direction facing, boolean top) {
        return block.m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    /**
     * Sets the slab type only when the state has that property, so a state without it passes
     * through unchanged instead of failing.
     */
    static BlockState slab(BlockState block, boolean top) {
        return block.m_61138_(SlabBlock.f_56353_)
                ? block.m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM) : block;
    }

    /** A house palette; {@code foundation} may differ from the floor. */
    record Palette(BlockState post, BlockState wall, BlockState beam, BlockState floor, BlockState window,
                   BlockState tile, Block tileStairs, BlockState foundation) {
    }

    /**
     * Arguments follow the record order: post, wall, beam, floor, window, tile, tileStairs,
     * foundation. tileStairs is a Block rather than a state because roof sets facing and half on
     * it through stair. RUIN and SHACK pass the same state as AIR for window, so their window
     * slots stay open.
     */
    static final Palette SMITH = new Palette(Blocks.f_50004_.m_49966_(),
            Blocks.f_50287_.m_49966_(), Blocks.f_50745_.m_49966_(),
            Blocks.f_50741_.m_49966_(), Blocks.f_50479_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_, Blocks.f_50652_.m_49966_());

    static final Palette FORGE = new Palette(Blocks.f_50009_.m_49966_(),
            Blocks.f_220844_.m_49966_(), Blocks.f_50745_.m_49966_(),
            Blocks.f_50222_.m_49966_(), Blocks.f_50183_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_, Blocks.f_50222_.m_49966_());

    static final Palette RED_HOUSE = new Palette(Blocks.f_50695_.m_49966_(),
            Blocks.f_50301_.m_49966_(), Blocks.f_50745_.m_49966_(),
            Blocks.f_50745_.m_49966_(), Blocks.f_50370_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_, Blocks.f_50222_.m_49966_());

    static final Palette ORANGE_HOUSE = new Palette(Blocks.f_50004_.m_49966_(),
            Blocks.f_50288_.m_49966_(), Blocks.f_50655_.m_49966_(),
            Blocks.f_50741_.m_49966_(), Blocks.f_50304_.m_49966_(),
            Blocks.f_50730_.m_49966_(), Blocks.f_50731_, Blocks.f_50222_.m_49966_());

    static final Palette PALACE = new Palette(Blocks.f_50695_.m_49966_(),
            Blocks.f_50655_.m_49966_(), Blocks.f_50706_.m_49966_(),
            Blocks.f_50745_.m_49966_(), Blocks.f_50307_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_,
            Blocks.f_50735_.m_49966_());

    static final Palette MANSION = new Palette(Blocks.f_50005_.m_49966_(),
            Blocks.f_50287_.m_49966_(), Blocks.f_50741_.m_49966_(),
            Blocks.f_244477_.m_49966_(), Blocks.f_50303_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_,
            Blocks.f_50222_.m_49966_());

    static final Palette DOJO = new Palette(Blocks.f_50004_.m_49966_(),
            Blocks.f_50044_.m_49966_(), Blocks.f_50745_.m_49966_(),
            Blocks.f_50705_.m_49966_(), Blocks.f_50479_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_,
            Blocks.f_50652_.m_49966_());

    static final Palette RUIN = new Palette(Blocks.f_50009_.m_49966_(),
            Blocks.f_220844_.m_49966_(), Blocks.f_50741_.m_49966_(),
            Blocks.f_50546_.m_49966_(), Blocks.f_50016_.m_49966_(),
            Blocks.f_50079_.m_49966_(), Blocks.f_50633_, Blocks.f_50079_.m_49966_());

    static final Palette SHACK = new Palette(Blocks.f_49999_.m_49966_(),
            Blocks.f_50741_.m_49966_(), Blocks.f_50705_.m_49966_(),
            Blocks.f_50546_.m_49966_(), Blocks.f_50016_.m_49966_(),
            Blocks.f_50741_.m_49966_(), Blocks.f_50269_,
            Blocks.f_50652_.m_49966_());

    static final Palette TEMPLE = new Palette(Blocks.f_50695_.m_49966_(),
            Blocks.f_50542_.m_49966_(), Blocks.f_50074_.m_49966_(),
            Blocks.f_152555_.m_49966_(), Blocks.f_50306_.m_49966_(),
            Blocks.f_152559_.m_49966_(), Blocks.f_152560_,
            Blocks.f_50735_.m_49966_());

    /** Ground height in the frame's local coordinates: the surface under (u, v), less one and the frame's oy. */
    static IntBinaryOperator local(Frame f, IntBinaryOperator ground) {
        // Local (u, v) is mapped through f.x and f.z before the lookup, so the result is relative
        // to the frame. With a ground reading of 70 and an oy of 64, the local height is 70 - 1 -
        // 64 = 5.
        return (u, v) -> ground.applyAsInt(f.x(u, v), f.z(u, v)) - 1 - f.oy();
    }

    /**
     * Terrace the ground under a footprint: the inside of (halfU, halfV) is graded to y = -1, easing
     * over {@code core} blocks toward the natural ground at the edge, with room cleared above and fill below.
     */
    static void terrain(Layout layout, IntBinaryOperator ground, int halfU, int halfV, int core,
                        BlockState top, BlockState under) {
        // Covers the footprint inclusively, (2 * halfU + 1) by (2 * halfV + 1) columns centred on
        // (0, 0).
        for (int u = -halfU; u <= halfU; u++) {
            for (int v = -halfV; v <= halfV; v++) {
                // du and dv measure how far a column lies outside the inner rectangle of
                // half-sizes (halfU - core, halfV - core); inside it both are 0, t is 0 and the
                // surface sits at -1. Example: halfU = 10, core = 4, u = 8, v = 0 gives du = 2 and
                // t = 0.5.
                double du = Math.max(0, Math.abs(u) - (halfU - core));
                double dv = Math.max(0, Math.abs(v) - (halfV - core));
                double t = Math.min(1, Math.sqrt(du * du + dv * dv) / core);
                int gl = ground.applyAsInt(u, v);
                // Smoothstep easing, flat at both ends of the band. With t = 0.5, s = 0.5, so
                // ground gl = 5 gives h = round(-0.5 + 2.5) = 2.
                double s = t * t * (3 - 2 * t);
                int h = (int) Math.round(-1.0 * (1 - s) + (double) gl * s);
                // Euclidean distance reaches core on the outermost straight edges and beyond the
                // rounded corners; those columns get no ops at all.
                if (t >= 1) {
                    continue; // the shoulder is untouched map
                }
                // clear above the terrace: higher where the ground stood above it, capped at 30
                if (gl > h) {
                    // Clears the height of ground cut away plus four more blocks. With gl = 5 and
                    // h = 2 that is 7 blocks starting at y = 3.
                    layout.clearUp(u, h + 1, v, Math.min(30, gl - h + 4));
                } else {
                    // Where the terrace rises above the old ground, a fixed 10 blocks are cleared
                    // so nothing overhangs the raised surface.
                    layout.clearUp(u, h + 1, v, 10);
                }
                // The surface block is queued before the fill, which starts one below it, so the
                // two never share a position.
                layout.set(u, h, v, top);
                // fill beneath the surface, up to 40 deep
                layout.fillDown(u, h - 1, v, under, 40);
            }
        }
    }

    /**
     * A house: foundation, floors, posted walls with windows, a beam ring atop each storey, a lantern
     * per floor, a door, optional balconies on the door side, and the roof. Returns the roof's top level.
     */
    static int house(Layout layout, RandomSource random, Palette palette, int u0, int v0, int w, int depth,
                     int floors, Direction door, boolean balcony) {
        // u1 and v1 are inclusive ends; w and depth are counts of blocks, so w = 6 from u0 = 0
        // gives u1 = 5.
        int u1 = u0 + w - 1;
        int v1 = v0 + depth - 1;
        for (int u = u0; u <= u1; u++) {
            for (int v = v0; v <= v1; v++) {
                layout.fillDown(u, -1, v, palette.foundation(), 24);
                // Clears from the ground floor up to floors * 4 + 1, the level of the roof beams.
                // For floors = 2 that is y = 0 through 9.
                for (int y = 0; y <= floors * 4 + 1; y++) {
                    layout.set(u, y, v, AIR); // a fresh shell over the flattened ground
                }
            }
        }
        // Each storey is four high: floor at yb, walls at yb + 1 to yb + 3, and a beam ring at yb
        // + 4, which is also the next storey's floor level.
        for (int f = 0; f < floors; f++) {
            int yb = f * 4;
            for (int u = u0; u <= u1; u++) {
                for (int v = v0; v <= v1; v++) {
                    boolean edge = u == u0 || u == u1 || v == v0 || v == v1;
                    // Reduces to beam on the edge of an upper storey and floor everywhere else, so
                    // the ground floor is floor edge to edge.
                    layout.set(u, yb, v, f == 0 || edge ? (f > 0 && edge ? palette.beam() : palette.floor())
                            : palette.floor());
                    if (edge) {
                        // posts at the corners and every third block, walls between
                        boolean corner = (u == u0 || u == u1) && (v == v0 || v == v1);
                        // Position along the current wall, counted from its u0 or v0 end; on the
                        // u0 and u1 walls it follows v.
                        int along = u == u0 || u == u1 ? v - v0 : u - u0;
                        // Posts stand at along 0, 3, 6 and so on, and the corner test adds far
                        // corners whose along is not a multiple of three.
                        boolean post = corner || along % 3 == 0;
                        for (int y = yb + 1; y <= yb + 3; y++) {
                            // Windows appear only at mid-height yb + 2: always where along % 3 ==
                            // 1, and on a random draw where along % 3 == 2. Every other wall block
                            // is the wall state.
                            BlockState s = post ? palette.post()
                                    : (y == yb + 2 && along % 3 != 0 && (along % 3 == 1 || random.m_188503_(3) == 0)
                                            ? palette.window() : palette.wall());
                            layout.set(u, y, v, s);
                        }
                    }
                }
            }
            // the beam ring atop this storey's walls
            for (int u = u0; u <= u1; u++) {
                for (int v = v0; v <= v1; v++) {
                    if (u == u0 || u == u1 || v == v0 || v == v1) {
                        layout.set(u, yb + 4, v, palette.beam());
                    }
                }
            }
            // Integer division picks the lower middle on even spans: u0 = 0, u1 = 5 gives u = 2.
            // The lantern hangs at yb + 3, just under the ring.
            layout.set((u0 + u1) / 2, yb + 3, (v0 + v1) / 2, LANTERN_HANG);
        }
        // upper floors: fill the interior of each storey's floor
        for (int f = 1; f < floors; f++) {
            for (int u = u0 + 1; u < u1; u++) {
                for (int v = v0 + 1; v < v1; v++) {
                    layout.set(u, f * 4, v, palette.floor());
                }
            }
        }
        // a column in the back corner linking each floor to the next
        for (int f = 0; f < floors - 1; f++) {
            // Runs from just above floor f through the next floor's level f * 4 + 4, so each
            // column meets the floor above. The top storey gets none, and a single-storey house
            // gets no column.
            for (int y = f * 4 + 1; y <= f * 4 + 4; y++) {
                layout.set(u0 + 1, y, v0 + 1, Blocks.f_50616_.m_49966_());
            }
        }
        // door: a two-high opening on the facing wall and a step block before it
        int du = (u0 + u1) / 2;
        int dv = (v0 + v1) / 2;
        // Holds the wall position of the door (u, v) and the outward step (du, dv). Any direction
        // other than NORTH, SOUTH or WEST, including UP or DOWN, takes the east branch.
        int[] door2 = switch (door) {
            case NORTH -> new int[]{du, v0, 0, -1};
            case SOUTH -> new int[]{du, v1, 0, 1};
            case WEST -> new int[]{u0, dv, -1, 0};
            default -> new int[]{u1, dv, 1, 0}; // EAST
        };
        // The opening is queued at y = 1 and 2, after the walls, so it comes later in the op list
        // than the wall blocks at the same spots.
        layout.set(door2[0], 1, door2[1], AIR);
        layout.set(door2[0], 2, door2[1], AIR);
        // The step sits at floor level y = 0, one block outward from the door.
        layout.set(door2[0] + door2[2], 0, door2[1] + door2[3], Blocks.f_50399_.m_49966_());
        // one lantern hung just outside the door
        layout.set(door2[0] + door2[2] * 1, 3, door2[1] + door2[3] * 1, LANTERN_HANG);
        // balconies: a railed ledge along the door side at each upper floor, with an opening and a lantern
        if (balcony && floors > 1) {
            for (int f = 1; f < floors; f++) {
                int yb = f * 4;
                if (door == Direction.NORTH || door == Direction.SOUTH) {
                    int v = door == Direction.NORTH ? v0 - 1 : v1 + 1;
                    for (int u = u0; u <= u1; u++) {
                        layout.set(u, yb, v, palette.beam());
                        layout.set(u, yb + 1, v, Blocks.f_50483_.m_49966_());
                    }
                    layout.set(du, yb + 1, door == Direction.NORTH ? v0 : v1, AIR);
                    layout.set(du, yb + 2, door == Direction.NORTH ? v0 : v1, AIR);
                } else {
                    int u = door == Direction.WEST ? u0 - 1 : u1 + 1;
                    for (int v = v0; v <= v1; v++) {
                        layout.set(u, yb, v, palette.beam());
                        layout.set(u, yb + 1, v, Blocks.f_50483_.m_49966_());
                    }
                    layout.set(door == Direction.WEST ? u0 : u1, yb + 1, dv, AIR);
                    layout.set(door == Direction.WEST ? u0 : u1, yb + 2, dv, AIR);
                }
                // Hangs at yb + 3, one block out from the door column, above the railing row.
                layout.set(door2[0] + door2[2], yb + 3, door2[1] + door2[3], LANTERN_HANG);
            }
        }
        // the roof: beams over the top of the walls, then the pyramid
        for (int u = u0; u <= u1; u++) {
            for (int v = v0; v <= v1; v++) {
                if (u == u0 || u == u1 || v == v0 || v == v1) {
                    // Sits one above the top storey's beam ring: with floors = 2 the ring is at y
                    // = 8 and these beams at y = 9.
                    layout.set(u, floors * 4 + 1, v, palette.beam());
                }
            }
        }
        // The widened rectangle makes the first roof course overhang the walls by one block, with
        // its eave band one level lower around the outside.
        return roof(layout, palette, u0 - 1, v0 - 1, u1 + 1, v1 + 1, floors * 4 + 1);
    }

    /**
     * LANTERN_HANG sets one boolean lantern property to true and is the state house uses for every
     * lantern; LANTERN keeps the default state. Though declared below house, these fields are
     * assigned during class initialisation, before any method can run.
     */
    static final BlockState LANTERN_HANG = Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
    static final BlockState LANTERN = Blocks.f_50681_.m_49966_();

    /** The pagoda: tile slopes stepping inward to a tile ridge. Returns the top level. */
    static int roof(Layout layout, Palette palette, int minU, int minV, int maxU, int maxV, int startY) {
        // k is the inset of the current course and y its level; each pass lays one ring of tiles
        // and stairs and moves one block in and one block up.
        int k = 0;
        int y = startY;
        // The loop stops when the rectangle inverts or after a one-wide course. For 8 by 6,
        // courses are 8x6, 6x4 and 4x2; then va = 3 exceeds vb = 2, so it ends and returns startY
        // + 3, one above the last course. For 7 by 5, the 3x1 course is flat and the break returns
        // startY + 2, the ridge's own level.
        while (minU + k <= maxU - k && minV + k <= maxV - k) {
            int ua = minU + k;
            int ub = maxU - k;
            int va = minV + k;
            int vb = maxV - k;
            boolean flat = ua == ub || va == vb;
            for (int u = ua; u <= ub; u++) {
                for (int v = va; v <= vb; v++) {
                    boolean ring = u == ua || u == ub || v == va || v == vb;
                    if (!ring) {
                        continue;
                    }
                    BlockState s;
                    if (flat) {
                        s = palette.tile(); // the ridge caps
                    } else if ((u == ua || u == ub) && (v == va || v == vb)) {
                        s = palette.tile();
                    } else if (u == ua) {
                        s = stair(palette.tileStairs(), Direction.EAST, false);
                    } else if (u == ub) {
                        s = stair(palette.tileStairs(), Direction.WEST, false);
                    } else if (v == va) {
                        s = stair(palette.tileStairs(), Direction.SOUTH, false);
                    } else {
                        s = stair(palette.tileStairs(), Direction.NORTH, false);
                    }
                    layout.set(u, y, v, s);
                    // Only the outermost course gets the eave: upside-down stairs one level below,
                    // facing outward. Corners match the u == ua and u == ub branches first, so
                    // they face along u.
                    if (k == 0 && ring && !flat) {
                        // the eave: an upside-down band under the lowest course
                        if (u == ua) {
                            layout.set(u, y - 1, v, stair(palette.tileStairs(), Direction.WEST, true));
                        } else if (u == ub) {
                            layout.set(u, y - 1, v, stair(palette.tileStairs(), Direction.EAST, true));
                        } else if (v == va) {
                            layout.set(u, y - 1, v, stair(palette.tileStairs(), Direction.NORTH, true));
                        } else if (v == vb) {
                            layout.set(u, y - 1, v, stair(palette.tileStairs(), Direction.SOUTH, true));
                        }
                    }
                }
            }
            if (flat) {
                break;
            }
            k++;
            y++;
        }
        return y;
    }

    /** A chimney stack with a lit cap. */
    static void chimney(Layout layout, int u, int v, int from, int top) {
        // The stack covers from through top inclusive; if from exceeds top, only the cap is
        // placed. The cap is a campfire state with one boolean property set true, placed one above
        // top.
        for (int y = from; y <= top; y++) {
            layout.set(u, y, v, Blocks.f_50076_.m_49966_());
        }
        layout.set(u, top + 1, v, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51228_, true));
    }

    /** A toro: base, lantern, cap. */
    static void stoneLantern(Layout layout, int u, int v) {
        // Uses fixed levels 0 to 2, so it expects graded ground at y = -1.
        layout.set(u, 0, v, Blocks.f_50609_.m_49966_());
        layout.set(u, 1, v, Blocks.f_50681_.m_49966_());
        layout.set(u, 2, v, Blocks.f_50411_.m_49966_());
    }

    /** A cherry tree: a low trunk under a rounded, ragged crown. */
    static void cherry(Layout layout, RandomSource random, int u, int v, int baseY) {
        // The trunk runs from baseY to baseY + h - 1, with h being 4 plus a random draw.
        int h = 4 + random.m_188503_(2);
        for (int y = 0; y < h; y++) {
            layout.set(u, baseY + y, v, Blocks.f_271170_.m_49966_());
        }
        BlockState leaf = Blocks.f_271115_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int a = -3; a <= 3; a++) {
            for (int b = -3; b <= 3; b++) {
                for (int y = -1; y <= 2; y++) {
                    // Squashed ellipsoid centred half a block above the trunk top. Example: a = 2,
                    // b = 2, y = 0 gives 4 + 4 + 0.25 * 2.2 = 8.55, inside the 10.5 limit but past
                    // 7, so a random draw may drop it. The last test keeps leaves off the trunk
                    // column at crown levels -1 and 0, which the trunk occupies.
                    double dd = a * a + b * b + (y - 0.5) * (y - 0.5) * 2.2;
                    if (dd <= 10.5 && !(dd > 7 && random.m_188503_(3) == 0) && !(a == 0 && b == 0 && y < 1)) {
                        layout.setIfAir(u + a, baseY + h - 1 + y, v + b, leaf);
                    }
                }
            }
        }
        // a stray low leaf on one side, half the time
        if (random.m_188499_()) {
            // The stray leaf sits one block along +u, two below the trunk top.
            layout.setIfAir(u + 1, baseY + h - 3, v, leaf);
        }
    }

    /** A bamboo clump: five stalks of varied height around a point. */
    static void bamboo(Layout layout, RandomSource random, int u, int v, int baseY) {
        for (int k = 0; k < 5; k++) {
            // Each stalk lands within one block of (u, v) on both axes, so stalks can share a
            // column. Its height is 6 plus a random draw.
            int a = u + random.m_188503_(3) - 1;
            int b = v + random.m_188503_(3) - 1;
            int h = 6 + random.m_188503_(5);
            for (int y = 0; y < h; y++) {
                // Leaf size follows height: with h = 7, y = 5 and 6 get LARGE, y = 3 and 4 get
                // SMALL, and y = 0 to 2 get NONE.
                layout.setIfAir(a, baseY + y, b, Blocks.f_50571_.m_49966_()
                        .m_61124_(BambooStalkBlock.f_260716_,
                                y >= h - 2 ? BambooLeaves.LARGE : (y >= h - 4 ? BambooLeaves.SMALL : BambooLeaves.NONE)));
            }
        }
    }

    /** An oval pond with a rim, a deeper core, and optional lilies. */
    static void pond(Layout layout, RandomSource random, int centerU, int centerV, int radiusU, int radiusV,
                     boolean lilies) {
        // Scans one block past each radius so that the rim band fits in the box.
        for (int u = centerU - radiusU - 1; u <= centerU + radiusU + 1; u++) {
            for (int v = centerV - radiusV - 1; v <= centerV + radiusV + 1; v++) {
                // dist is the normalised ellipse value for the water; rim uses radii one larger.
                // With radiusU = 3 along the u axis, offset 3 gives dist = 1 (water), and offset 4
                // gives dist = 16 / 9 but rim = 1 (rim).
                double dist = sq((double) (u - centerU) / radiusU) + sq((double) (v - centerV) / radiusV);
                double rim = sq((double) (u - centerU) / (radiusU + 1)) + sq((double) (v - centerV) / (radiusV + 1));
                if (dist <= 1) {
                    layout.set(u, -1, v, Blocks.f_49990_.m_49966_());
                    // The core, dist < 0.45, is two deep in the same state as y = -1, with a bed
                    // block at -3. The outer water is one deep over a different block at -2.
                    layout.set(u, -2, v, dist < 0.45 ? Blocks.f_49990_.m_49966_()
                            : Blocks.f_220864_.m_49966_());
                    if (dist < 0.45) {
                        layout.set(u, -3, v, Blocks.f_50129_.m_49966_());
                    }
                    // Clears four above the water. Lilies are queued after the clear, so they come
                    // later in the op list at y = 0.
                    layout.clearUp(u, 0, v, 4);
                    if (lilies && random.m_188503_(9) == 0) {
                        layout.set(u, 0, v, Blocks.f_50196_.m_49966_());
                    }
                } else if (rim <= 1) {
                    // Each rim block picks between two states on a random draw, and some columns
                    // get an extra block at y = 0.
                    layout.set(u, -1, v, random.m_188503_(3) == 0 ? Blocks.f_50079_.m_49966_()
                            : Blocks.f_50069_.m_49966_());
                    if (random.m_188503_(6) == 0) {
                        layout.set(u, 0, v, Blocks.f_50647_.m_49966_());
                    }
                }
            }
        }
    }

    /**
     * Squares its argument; pond uses it for the ellipse terms.
     */
    static double sq(double a) {
        return a * a;
    }

    /** A wisteria tree: trunk, leaf crown, hanging blossom drapes. */
    static void wisteria(Layout layout, RandomSource random, int u, int v, int baseY) {
        BlockState trunk = Blocks.f_50004_.m_49966_();
        // The blossom comes from the mod's own registry, so this method depends on that block
        // being registered.
        BlockState flower = ModBlocks.WISTERIA.get().m_49966_();
        BlockState leaf = Blocks.f_152470_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        int h = 4 + random.m_188503_(2);
        for (int y = 0; y < h; y++) {
            layout.set(u, baseY + y, v, trunk);
        }
        int top = baseY + h;
        // The crown is a disc with a² + b² ≤ 10 at the level just above the trunk, plus an inner
        // disc with a² + b² ≤ 4 one higher.
        for (int a = -3; a <= 3; a++) {
            for (int b = -3; b <= 3; b++) {
                if (a * a + b * b <= 10) {
                    layout.setIfAir(u + a, top, v + b, leaf);
                    if (a * a + b * b <= 4) {
                        layout.setIfAir(u + a, top + 1, v + b, leaf);
                    }
                    // Drapes start only where a² + b² ≥ 4, so they never reach the trunk column.
                    // Each hangs below the crown for a length of 1 plus a random draw.
                    if (a * a + b * b >= 4 && random.m_188503_(3) > 0) {
                        int len = 1 + random.m_188503_(3);
                        for (int k = 1; k <= len; k++) {
                            layout.setIfAir(u + a, top - k, v + b, flower);
                        }
                    }
                }
            }
        }
    }

    /** A pine: a straight trunk under three leaf tiers widening downward. */
    static void pine(Layout layout, RandomSource random, int u, int v, int baseY) {
        // h is 6 plus a random draw, and the trunk spans baseY to baseY + h - 1.
        int h = 6 + random.m_188503_(3);
        BlockState leaf = Blocks.f_50051_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int y = 0; y < h; y++) {
            layout.set(u, baseY + y, v, Blocks.f_50000_.m_49966_());
        }
        for (int tier = 0; tier < 3; tier++) {
            // Tiers sit at the trunk top and at two and four below it, with radius 1, 2 and 3. The
            // test |a| + |b| ≤ radius + 1 trims the square's corners, and the centre is skipped
            // for the trunk. For radius 1 this gives all 8 cells around the trunk.
            int y = baseY + h - 1 - tier * 2;
            int radius = 1 + tier;
            for (int a = -radius; a <= radius; a++) {
                for (int b = -radius; b <= radius; b++) {
                    if (Math.abs(a) + Math.abs(b) <= radius + 1 && !(a == 0 && b == 0)) {
                        layout.setIfAir(u + a, y, v + b, leaf);
                    }
                }
            }
        }
        // A single leaf caps the column directly above the trunk top.
        layout.setIfAir(u, baseY + h, v, leaf);
    }

    /** A training dummy: post, body with two arms, head. */
    static void dummy(Layout layout, int u, int v) {
        // Fixed levels 0 to 2; the arms extend along v at y = 1.
        layout.set(u, 0, v, Blocks.f_50479_.m_49966_());
        layout.set(u, 1, v, Blocks.f_50335_.m_49966_());
        layout.set(u, 2, v, Blocks.f_50143_.m_49966_());
        layout.set(u, 1, v - 1, Blocks.f_50479_.m_49966_());
        layout.set(u, 1, v + 1, Blocks.f_50479_.m_49966_());
    }

    /** Two pillars on footings, a tie beam and a top lintel. */
    static void torii(Layout layout, int u, int halfWidth, BlockState pillar) {
        // The gate stands in the plane u = const, spanning v symmetrically about 0. Each pillar
        // gets a footing at y = 0 and a shaft from y = 1 to 5.
        for (int side : new int[]{-halfWidth, halfWidth}) {
            layout.set(u, 0, side, Blocks.f_50222_.m_49966_());
            for (int y = 1; y <= 5; y++) {
                layout.set(u, y, side, pillar);
            }
        }
        // The tie beam at y = 4 crosses the whole span, repeating the pillar state at the pillar
        // positions.
        for (int v = -halfWidth; v <= halfWidth; v++) {
            layout.set(u, 4, v, pillar);
        }
        // The lintel at y = 6 reaches one block past each pillar.
        for (int v = -halfWidth - 1; v <= halfWidth + 1; v++) {
            layout.set(u, 6, v, Blocks.f_50730_.m_49966_());
        }
        // A centre post at y = 5 links the tie beam to the lintel.
        layout.set(u, 5, 0, pillar);
    }

    /** A random path stone: three kinds, weighted 3:2:1. */
    static BlockState pathStone(RandomSource random) {
        // Draws below 3 give the first kind, 3 and 4 the second and 5 the third, which makes the
        // 3:2:1 weighting.
        int k = random.m_188503_(6);
        return k < 3 ? Blocks.f_49994_.m_49966_()
                : (k < 5 ? Blocks.f_50652_.m_49966_() : Blocks.f_50079_.m_49966_());
    }

    /** A low wall ring with a gate gap centred on the u0 side: courtyard bounds. */
    static void wall(Layout layout, int u0, int u1, int v0, int v1, int h, BlockState body, BlockState cap, int gateHalf) {
        // Only perimeter columns of the inclusive rectangle are built, each with a body from y = 0
        // to h - 1 and a cap at y = h.
        for (int u = u0; u <= u1; u++) {
            for (int v = v0; v <= v1; v++) {
                if (!(u == u0 || u == u1 || v == v0 || v == v1)) {
                    continue;
                }
                // The gap is measured from the lower middle of v. With v0 = 0, v1 = 10 and
                // gateHalf = 1, v = 4 to 6 stay open; a negative gateHalf leaves no gap.
                if (u == u0 && Math.abs(v - (v0 + v1) / 2) <= gateHalf) {
                    continue; // gate
                }
                for (int y = 0; y < h; y++) {
                    layout.set(u, y, v, body);
                }
                layout.set(u, h, v, cap);
            }
        }
    }

    /**
     * The private constructor keeps this holder of static members from being instantiated.
     */
    private Kit() {
    }
}
