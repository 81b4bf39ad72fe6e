package com.quavovia.demon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The maze — not stored anywhere, computed from coordinates.
 *
 * Two grids share the tower:
 *
 *   MICRO cells (16x16, 12 high) — corridors and small rooms.
 *   MACRO cells (2x2x2 micro, 32 blocks wide) — big halls, boss arenas, the stage.
 *
 * Every query is a pure function of (seed, coordinates); cells are cached per
 * thread, so several threads can ask about the same world at once.
 */
public final class InfinityMaze {

	public static final int CELL = 16;
	public static final int LH = 12;
	public static final int Y0 = 16;
	public static final int LAYERS = 14;
	public static final int TOP = Y0 + LAYERS * LH;
	public static final int STAGE_MY = 3;
	public static final BlockPos STAGE = new BlockPos(16, 92, 16);

	/** One microcell's identity: its openings and what it is. */
	static final class Cell {
		int kind;
		boolean n, e, s, w, up, down;
		boolean inverted, trap;
		/** Direction the stairs climb toward: 0=E, 1=S, 2=W, 3=N. */
		int rot;
		int rotBelow;
		int variant;
	}

	public static final int NONE = 0, CORRIDOR = 1, ROOM = 2, HALL = 3, BOSS = 4, STAGE_KIND = 5;

	private static final Map<Long, InfinityMaze> BY_SEED = new ConcurrentHashMap<>();

	private final long seed;

	/**
	 * One instance per seed, shared by every level with that seed; only the cell cache is per
	 * thread.
	 */
	public static InfinityMaze of(long seed) {
		return BY_SEED.computeIfAbsent(seed, InfinityMaze::new);
	}

	public static InfinityMaze of(ServerLevel level) {
		return of(level.m_7328_());
	}

	private final ThreadLocal<HashMap<Long, Cell>> cache = ThreadLocal.withInitial(HashMap::new);

	/** Everything hangs on the seed. */
	private InfinityMaze(long seed) {
		this.seed = seed;
	}

	private long hash(int cx, int cy, int cz, int salt) {
		// The int coords widen to long before multiplying, so negative cells sign-extend. Each
		// decision uses its own salt (1 macro, 2 shaft, 3 heading, 4/5 links, 6 room, 7 inverted,
		// 8 trap, 9 variant, 11 moon room); sharing a salt would correlate two decisions.
		long h = seed ^ (cx * 0x9E3779B97F4A7C15L) ^ (cy * 0xC2B2AE3D27D4EB4FL)
				^ (cz * 0x165667B19E3779F1L) ^ (salt * 0xD6E8FEB86659FD93L);
		// Standard MurmurHash3 64-bit finalizer.
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		h *= 0xC4CEB9FE1A85EC53L;
		h ^= h >>> 33;
		return h;
	}

	private double random(int cx, int cy, int cz, int salt) {
		// Keeps the top 53 bits, the mantissa width, giving a uniform double in [0, 1).
		return ((hash(cx, cy, cz, salt) >>> 11)) * (1.0d / (1L << 53));
	}

	/**
	 * Macro grid queries: a 32-block cell is either empty or one feature.
	 * Coordinates are MACRO cell coords (`Math.floorDiv(x, 32)`, layer`/2`).
	 */
	public int macroKind(int mx, int my, int mz) {
		// A macro needs both of its micro layers inside the tower, so my runs 0..6 for LAYERS=14.
		if (my < 0 || my * 2 + 1 >= LAYERS) return NONE;
		// A guaranteed stage above spawn.
		if (mx == 0 && mz == 0 && my == 3) return STAGE_KIND;
		// No other macro right around it.
		if (Math.abs(mx) <= 1 && Math.abs(mz) <= 1 && Math.abs(my - 3) <= 1) return NONE;
		double v = random(mx, my, mz, 1);
		// About 3.3% of macros are bosses, and about 9.1% (0.1242-0.0333) are halls.
		if (v < 0.03333333333333333) return BOSS;
		if (v < 0.12424242424242424) return HALL;
		return NONE;
	}

	private int mk(int cx, int cy, int cz) {
		if (cy < 0 || cy >= LAYERS) return NONE;
		return macroKind(Math.floorDiv(cx, 2), Math.floorDiv(cy, 2), Math.floorDiv(cz, 2));
	}

	private static boolean sameMacro(int ax, int ay, int az, int bx, int by, int bz) {
		return Math.floorDiv(ax, 2) == Math.floorDiv(bx, 2)
				&& Math.floorDiv(ay, 2) == Math.floorDiv(by, 2)
				&& Math.floorDiv(az, 2) == Math.floorDiv(bz, 2);
	}

	// ───────────── macros: the world's big pieces ─────────────

	/** A macro cell. `y` counts macro layers (two micro layers each) from Y0. */
	public record Macro(int x, int y, int z, int kind) {
		/** Packed like a block position. */
		public long key() { return BlockPos.m_121882_(x, y, z); }

		/** The boss block / stage centre, feet level. */
		public BlockPos center() {
			// For example, macro (1,2,-1) gives (48, 65, -16).
			return new BlockPos(x * 32 + 16, Y0 + y * 2 * LH + 1, z * 32 + 16);
		}

		/** The interior, for box arenas. */
		public AABB interior() {
			int bx = x * 32, by = Y0 + y * 2 * LH, bz = z * 32;
			return new AABB(bx + 2, by + 1, bz + 2,
					bx + 30, by + 22, bz + 30);
		}
	}

	@Nullable
	public Macro macroAt(BlockPos pos) {
		if (pos.m_123342_() < Y0 || pos.m_123342_() >= TOP) return null;
		int cx = Math.floorDiv(pos.m_123341_(), CELL);
		int cy = Math.floorDiv(pos.m_123342_() - Y0, LH);
		int cz = Math.floorDiv(pos.m_123343_(), CELL);
		int mx = Math.floorDiv(cx, 2), my = Math.floorDiv(cy, 2), mz = Math.floorDiv(cz, 2);
		int k = macroKind(mx, my, mz);
		return k == NONE ? null : new Macro(mx, my, mz, k);
	}

	/** Rebuilds a macro from its packed key. */
	public Macro macro(long key) {
		BlockPos p = BlockPos.m_122022_(key);
		return new Macro(p.m_123341_(), p.m_123342_(), p.m_123343_(),
				macroKind(p.m_123341_(), p.m_123342_(), p.m_123343_()));
	}

	/** True for a stable, random quarter of the macros. */
	public boolean lowerMoonRoom(Macro m) {
		// The top two bits give 0..3, and only 0 passes, so one in four.
		return hash(m.x, m.y, m.z, 11) >>> 62 == 0;
	}

	/**
	 * The nearest BOSS macro within `radius` macros of `from` that `skip`
	 * does not reject. Searches the macro grid around `from` on every layer.
	 */
	@Nullable
	public Macro nearestBoss(BlockPos from, LongPredicate skip, int radius) {
		// Tests (2r+1)^2 columns on all 7 macro layers. The strict < keeps the first of equally
		// distant bosses.
		int fx = Math.floorDiv(from.m_123341_(), 32), fz = Math.floorDiv(from.m_123343_(), 32);
		Macro best = null;
		double bestD = Double.MAX_VALUE;
		for (int mx = fx - radius; mx <= fx + radius; mx++)
			for (int mz = fz - radius; mz <= fz + radius; mz++)
				for (int my = 0; my * 2 + 1 < LAYERS; my++) {
					if (macroKind(mx, my, mz) != BOSS) continue;
					Macro m = new Macro(mx, my, mz, BOSS);
					if (skip.test(m.key())) continue;
					double d = m.center().m_123331_(from);
					if (d < bestD) {
						bestD = d;
						best = m;
					}
				}
		return best;
	}

	// ───────────── vertical connections ─────────────

	/** Stairwell between (cx,cy,cz) and (cx,cy+1,cz) — outside macros only. */
	private boolean vOpen(int cx, int cy, int cz) {
		if (cy < 0 || cy + 1 >= LAYERS) return false;
		if (mk(cx, cy, cz) != NONE || mk(cx, cy + 1, cz) != NONE) return false;
		return random(cx, cy, cz, 2) < 0.20;
	}

	/**
	 * Each shaft climbs toward a stable, random compass direction; a shaft that
	 * continues one from below turns back on itself, like a switchback.
	 */
	private int rot(int cx, int cy, int cz) {
		// Recursion depth is bounded by the run of open shafts below, at most LAYERS. Adding 2
		// reverses the heading, so each flight starts where the last one ended.
		if (vOpen(cx, cy - 1, cz)) return (rot(cx, cy - 1, cz) + 2) & 3; // continue the climb
		return (int) (hash(cx, cy, cz, 3) >>> 62);
	}

	private boolean stairBlocks(int cx, int cy, int cz, int face) {
		// The face number is the rot whose flight hugs that wall: 1 runs along the east wall, 2
		// along the south, 3 along the west, 0 along the north. Both the shaft leaving this cell
		// and the one arriving from below occupy the wall.
		return (vOpen(cx, cy, cz) && rot(cx, cy, cz) == face)
				|| (vOpen(cx, cy - 1, cz) && rot(cx, cy - 1, cz) == face);
	}

	// ───────────── link (horizontal openings) ─────────────

	/** Link between a cell and its +x or +z neighbour; ordinary walls open ~60% of the time. */
	private boolean hOpen(int ax, int ay, int az, boolean alongX) {
		if (ay < 0 || ay >= LAYERS) return false;
		int bx = alongX ? ax + 1 : ax, bz = alongX ? az : az + 1;
		int ka = mk(ax, ay, az), kb = mk(bx, ay, bz);
		// Two cells of the same macro are one room.
		if (ka != NONE && kb != NONE && sameMacro(ax, ay, az, bx, ay, bz)) return true;
		// A staircase blocks the wall it runs along.
		if (stairBlocks(ax, ay, az, alongX ? 1 : 2) || stairBlocks(bx, ay, bz, alongX ? 3 : 0)) return false;
		// Boss arenas and the stage only link on their lower layer.
		boolean upper = Math.floorMod(ay, 2) == 1;
		// Must run before the stage rule below, or the stage would also open on its upper layer.
		if ((ka == BOSS || kb == BOSS || ka == STAGE_KIND || kb == STAGE_KIND) && upper) return false;
		// The stage is open on every side.
		if (ka == STAGE_KIND || kb == STAGE_KIND) return true;
		// A boss always keeps a gate on the west face of its north-west quadrant.
		if (kb == BOSS && ka != BOSS && alongX && Math.floorMod(bx, 2) == 0 && Math.floorMod(bz, 2) == 0) return true;
		// Walls touching a boss open at 50%, all others at 60%.
		double p = (ka == BOSS || kb == BOSS) ? 0.5 : 0.6;
		return random(ax, ay, az, alongX ? 4 : 5) < p;
	}

	// ───────────── geometry (block level) ─────────────

	private Cell cell(int cx, int cy, int cz) {
		// Per-thread cache, dropped whole once it grows too large.
		HashMap<Long, Cell> map = cache.get();
		// Packs cx and cz into 21 bits each and cy+4 into 8 bits. Cells 2^21 apart (33,554,432
		// blocks) share a key, and the +4 keeps layers down to -4 distinct.
		long key = (cx & 0x1FFFFFL) | ((cz & 0x1FFFFFL) << 21) | (((long) (cy + 4) & 0xFF) << 42);
		Cell c = map.get(key);
		if (c != null) return c;
		// Clearing loses nothing but time: each cell is rebuilt from (seed, coords) to the same
		// value.
		if (map.size() > 60_000) map.clear();
		c = new Cell();
		// Layers outside the tower get a NONE cell with every opening closed.
		if (cy < 0 || cy >= LAYERS) {
			map.put(key, c);
			return c;
		}
		int k = mk(cx, cy, cz);
		c.n = hOpen(cx, cy, cz - 1, false);
		c.s = hOpen(cx, cy, cz, false);
		c.w = hOpen(cx - 1, cy, cz, true);
		c.e = hOpen(cx, cy, cz, true);
		c.up = vOpen(cx, cy, cz);
		c.down = vOpen(cx, cy - 1, cz);
		if (c.up) c.rot = rot(cx, cy, cz);
		if (c.down) c.rotBelow = rot(cx, cy - 1, cz);

		// kind must be settled first, because inverted and trap both read it.
		if (k != NONE) c.kind = k;
		else if (c.up || c.down) c.kind = ROOM; // verticals turn into cubes
		else c.kind = random(cx, cy, cz, 6) < 0.28 ? ROOM : CORRIDOR;

		c.inverted = c.kind == ROOM && !c.up && !c.down && random(cx, cy, cz, 7) < 0.18;
		// Traps only on corridor floors.
		c.trap = c.kind == CORRIDOR && random(cx, cy, cz, 8) < 0.12;
		c.variant = (int) (hash(cx, cy, cz, 9) >>> 62);
		map.put(key, c);
		return c;
	}

	/**
	 * Rotates local coords so every heading reduces to the east case. The flight is 4 wide (v
	 * 2..5), and u 1..13 maps to step 0..12. For example, rot 0 with lx=5 and lz=3 gives step 4.
	 */
	private static int stairStep(int rot, int lx, int lz) {
		int u, v;
		switch (rot) {
			case 1 -> { u = lz; v = 15 - lx; }   // S
			case 2 -> { u = 15 - lx; v = 15 - lz; } // W
			case 3 -> { u = 15 - lz; v = lx; }   // N
			default -> { u = lx; v = lz; }       // E
		}
		if (v < 2 || v > 5 || u < 1 || u > 13) return -1;
		return u - 1;
	}

	private static Direction stairDir(int rot) {
		return switch (rot) {
			case 1 -> Direction.SOUTH;
			case 2 -> Direction.WEST;
			case 3 -> Direction.NORTH;
			default -> Direction.EAST;
		};
	}

	private static boolean in(int v, int lo, int hi) {
		return v >= lo && v <= hi;
	}

	/** Is this exact point open space? */
	public boolean open(int x, int y, int z) {
		if (y < Y0 || y >= TOP) return false;
		int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
		int cy = Math.floorDiv(y - Y0, LH);
		int lx = x - cx * CELL, lz = z - cz * CELL, ly = y - Y0 - cy * LH;
		Cell c = cell(cx, cy, cz);

		// Relies on HALL, BOSS and STAGE_KIND being the three highest kind values.
		if (c.kind >= HALL) return macroOpen(c, x, y, z, cx, cy, cz, lx, ly, lz);

		if (c.up) {
			int s = stairStep(c.rot, lx, lz);
			if (s >= 0) {
				// Solid fill from the floor up to the tread height s, then five blocks of headroom
				// above it.
				if (ly >= 1 && ly <= s) return false;
				if (ly >= s + 1 && ly <= s + 5) return true;
			}
		}
		if (c.down) {
			int s = stairStep(c.rotBelow, lx, lz);
			if (s >= 0) {
				// Measures height from the floor of the layer below. The top step s=12 needs
				// headroom at 13..17, which is ly 1..5 here.
				int b = ly + LH;
				if (b >= s + 1 && b <= s + 5) return true;
			}
		}
		return baseOpen(c, lx, ly, lz);
	}

	private static boolean arms(Cell c, int lx, int ly, int lz) {
		// Arms are 4 wide (6..9) and 5 high, running from the centre square out to an open face.
		if (ly < 1 || ly > 5) return false;
		if (in(lx, 6, 9)) {
			if (c.n && lz <= 5) return true;
			if (c.s && lz >= 10) return true;
		}
		if (in(lz, 6, 9)) {
			if (c.w && lx <= 5) return true;
			if (c.e && lx >= 10) return true;
		}
		return false;
	}

	/** Cube corner pillars ("support structures") — by position, not random. */
	private static boolean roomPillar(Cell c, int lx, int lz) {
		// Only cubes without a shaft get pillars, so the pillars never cut into a flight.
		return !c.up && !c.down && (lx == 4 || lx == 11) && (lz == 4 || lz == 11);
	}

	private static boolean baseOpen(Cell c, int lx, int ly, int lz) {
		if (arms(c, lx, ly, lz)) return true;
		if (c.kind == CORRIDOR) {
			// A corridor with no open face is entirely solid.
			return in(ly, 1, 5) && in(lx, 6, 9) && in(lz, 6, 9)
					&& (c.n || c.s || c.e || c.w);
		}
		// Cube: interior air ly 1..8, full cross-section, corner pillars ("support
		// structures" that hold floors above). Dead-end cubes get simply no arm.
		return in(ly, 1, 8) && in(lx, 2, 13) && in(lz, 2, 13) && !roomPillar(c, lx, lz);
	}

	// ─────────── macro interiors ───────────

	private static boolean pillar8(int hx, int hz) {
		// 2x2-block pillars every 8 blocks ("support structures").
		int a = Math.floorMod(hx, 8), b = Math.floorMod(hz, 8);
		return (a == 3 || a == 4) && (b == 3 || b == 4);
	}

	private static boolean bossPillar(int hx, int hz) {
		return (hx == 7 || hx == 8 || hx == 23 || hx == 24)
				&& (hz == 7 || hz == 8 || hz == 23 || hz == 24);
	}

	/** Bridges at height 12 crossing the hall along both axes. */
	private static boolean bridge(int hx, int hy, int hz) {
		return hy == 12
				&& (in(hz, 6, 9) || in(hz, 22, 25)
				|| in(hx, 6, 9) || in(hx, 22, 25));
	}

	/** The stage: a central dais with steps climbing to it from all four sides. */
	private static boolean stageSolid(int hx, int hy, int hz) {
		// Dais: 8x8, 3 high, centred in the hall.
		if (in(hx, 12, 19) && in(hz, 12, 19) && hy <= 3) return true;
		// Steps on each side, higher as they near the dais.
		if (in(hx, 14, 17)) {
			if (in(hz, 9, 11) && hy <= hz - 8) return true;
			if (in(hz, 20, 22) && hy <= 23 - hz) return true;
		}
		if (in(hz, 14, 17)) {
			if (in(hx, 9, 11) && hy <= hx - 8) return true;
			if (in(hx, 20, 22) && hy <= 23 - hx) return true;
		}
		return false;
	}

	private boolean macroOpen(Cell c, int x, int y, int z, int cx, int cy, int cz,
			int lx, int ly, int lz) {
		int mx = Math.floorDiv(cx, 2), my = Math.floorDiv(cy, 2), mz = Math.floorDiv(cz, 2);
		int hx = x - mx * 32, hz = z - mz * 32, hy = y - (Y0 + my * 2 * LH);
		int ox = cx - mx * 2, oz = cz - mz * 2; // which 16-block quadrant

		// Micro corridors run through the outer walls at floor level.
		if (in(ly, 1, 5)) {
			if (in(lx, 6, 9)) {
				if (oz == 0 && c.n && lz <= 5) return true;
				if (oz == 1 && c.s && lz >= 10) return true;
			}
			if (in(lz, 6, 9)) {
				if (ox == 0 && c.w && lx <= 5) return true;
				if (ox == 1 && c.e && lx >= 10) return true;
			}
		}

		// Outer walls are two blocks thick (0..1 and 30..31) and are only crossed by the corridor
		// mouths above.
		if (!in(hx, 2, 29) || !in(hz, 2, 29)) return false; // hollow, inset walls

		return switch (c.kind) {
			// Hall: 20 high, pillars every 8 blocks, crossed by bridges.
			case HALL -> in(hy, 1, 20) && !pillar8(hx, hz) && !bridge(hx, hy, hz);
			// Boss arena: four pillars, 21 high.
			case BOSS -> in(hy, 1, 21) && !bossPillar(hx, hz);
			// The stage: pillars and the dais with its steps.
			case STAGE_KIND -> in(hy, 1, 20) && !pillar8(hx, hz) && !stageSolid(hx, hy, hz);
			default -> false;
		};
	}

	// ───────────── materials ─────────────

	private static final BlockState DARK = Blocks.f_50745_.m_49966_();
	private static final BlockState SPRUCE = Blocks.f_50741_.m_49966_();
	private static final BlockState TATAMI = Blocks.f_244477_.m_49966_();
	/** The floor block of a trap tile. */
	public static final BlockState TRAP_TATAMI = Blocks.f_244489_.m_49966_();
	private static final BlockState FRAME = Blocks.f_50009_.m_49966_()
			.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
	private static final BlockState LACQUER = Blocks.f_50301_.m_49966_();
	private static final BlockState[] FUSUMA = {
			Blocks.f_50287_.m_49966_(),
			Blocks.f_50471_.m_49966_(),
			Blocks.f_50742_.m_49966_(),
			Blocks.f_50287_.m_49966_()
	};

	private static BlockState tatami(int x, int z) {
		return (Math.floorMod(x, 4) == 0 || Math.floorMod(z, 4) == 0) ? DARK : TATAMI;
	}

	private static BlockState ceiling(int x, int z) {
		return (Math.floorMod(x, 4) == 0 || Math.floorMod(z, 4) == 0) ? DARK : SPRUCE;
	}

	private static BlockState wall(int t, boolean runsAlongZ, int x, int z, BlockState paper) {
		// t is the height above the floor minus one: rails at t<=0 and t=4, paper with a frame
		// every 4 blocks at t 1..3, and spruce above.
		if (t <= 0 || t == 4) return DARK;
		if (t > 4) return SPRUCE;
		return Math.floorMod(runsAlongZ ? z : x, 4) == 0 ? FRAME : paper;
	}

	/** Grand room walls: frames every 4, rails at 0 and 5 of each 6-band. */
	private static BlockState tallWall(int t, boolean runsAlongZ, int x, int z, BlockState paper) {
		// In bands of 6, for example t=6 and t=11 are rails.
		int k = Math.floorMod(t, 6);
		if (t <= 0 || k == 0 || k == 5) return DARK;
		return Math.floorMod(runsAlongZ ? z : x, 4) == 0 ? FRAME : paper;
	}

	/**
	 * The surface material of a solid point next to open space: `upO`/`downO`
	 * tell whether the space above/below is open, `xOpen`/`zOpen` the sides.
	 */
	BlockState material(int x, int y, int z, boolean upO, boolean downO, boolean xOpen, boolean zOpen) {
		// The clamp lets the border rows just outside the tower (Y0-1 and TOP) still find a cell,
		// while ly keeps the raw y. At Y0-1, ly=-1 gives a dark rail; at TOP, ly=12 gives spruce.
		int yy = Mth.m_14045_(y, Y0, TOP - 1);
		int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
		int cy = Math.floorDiv(yy - Y0, LH);
		int lx = x - cx * CELL, lz = z - cz * CELL, ly = y - Y0 - cy * LH;
		Cell c = cell(cx, cy, cz);
		// Open space on an x side means the wall face lies in the z direction.
		boolean runsAlongZ = xOpen && !zOpen;

		if (c.kind >= HALL) {
			int mx = Math.floorDiv(cx, 2), my = Math.floorDiv(cy, 2), mz = Math.floorDiv(cz, 2);
			int hx = x - mx * 32, hz = z - mz * 32, hy = y - (Y0 + my * 2 * LH);
			boolean inside = in(hx, 2, 29) && in(hz, 2, 29);
			if (inside && (c.kind == BOSS ? bossPillar(hx, hz) : pillar8(hx, hz)) && in(hy, 1, 21))
				return FRAME;
			// The stage's dais and steps: tatami on top of the dais, lacquer on the sides.
			if (c.kind == STAGE_KIND && inside && stageSolid(hx, hy, hz))
				return upO ? (in(hx, 12, 19) && in(hz, 12, 19) ? TATAMI : DARK) : LACQUER;
			if (c.kind == HALL && inside && bridge(hx, hy, hz)) return DARK;
			if (upO) return tatami(x, z);
			if (downO) return ceiling(x, z);
			if (!inside) return wall(ly - 1, runsAlongZ, x, z, c.kind == BOSS ? LACQUER : FUSUMA[c.variant]);
			return tallWall(hy - 1, runsAlongZ, x, z, c.kind == BOSS ? LACQUER : FUSUMA[c.variant]);
		}

		if (upO && c.up) {
			int s = stairStep(c.rot, lx, lz);
			if (s >= 1 && ly == s) return Blocks.f_50373_.m_49966_()
					.m_61124_(StairBlock.f_56841_, stairDir(c.rot));
		}
		if (roomPillar(c, lx, lz) && c.kind == ROOM && in(ly, 1, 8)) return FRAME;

		boolean floor = upO, ceil = !upO && downO;
		// Only the floor and ceiling materials swap; the open space is unchanged.
		if (c.inverted) {
			boolean t = floor;
			floor = ceil;
			ceil = t;
		}

		if (floor) {
			if (c.kind == CORRIDOR) {
				if (c.trap && in(lx, 7, 8) && in(lz, 7, 8)) return TRAP_TATAMI;
				return ((lx == 6 || lx == 9 || lz == 6 || lz == 9)) ? SPRUCE : DARK;
			}
			return tatami(x, z);
		}
		if (ceil) return ceiling(x, z);
		return wall(ly - 1, runsAlongZ, x, z, FUSUMA[c.variant]);
	}

	// ───────────── decoration ─────────────

	private boolean lanternAt(int x, int y, int z) {
		int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
		int cy = Math.floorDiv(y - Y0, LH);
		int lx = x - cx * CELL, lz = z - cz * CELL;
		Cell c = cell(cx, cy, cz);

		if (c.kind >= HALL) {
			// Lantern grids: every 6 blocks in boss arenas, every 8 elsewhere.
			int hx = Math.floorMod(x, 32), hz = Math.floorMod(z, 32);
			// Mouths through the outer wall fall back to corridor lanterns.
			if (!in(hx, 2, 29) || !in(hz, 2, 29)) return armLantern(lx, lz);
			// Boss grid at hx 4, 10, 16, 22, 28.
			if (c.kind == BOSS) return Math.floorMod(hx, 6) == 4 && Math.floorMod(hz, 6) == 4;
			return Math.floorMod(hx, 8) == 0 && Math.floorMod(hz, 8) == 0;
		}

		// Rooms: four lanterns between the pillars.
		if (c.kind == ROOM && in(lx, 2, 13) && in(lz, 2, 13))
			return (lx == 5 || lx == 10) && (lz == 5 || lz == 10);
		return armLantern(lx, lz);
	}

	private static boolean armLantern(int lx, int lz) {
		// Gives lanterns at 5 and 9 along the centre line of each arm.
		return (lx == 7 && Math.floorMod(lz, 4) == 1 && in(lz, 4, 12))
				|| (lz == 7 && Math.floorMod(lx, 4) == 1 && in(lx, 4, 12));
	}

	// ───────────── painting ─────────────

	/**
	 * Fills one chunk column of tower and returns the number of blocks placed.
	 * Every cell's content is a pure function of its coordinates, so chunk
	 * generation is stateless, and an area regenerates identically after any
	 * cache eviction.
	 */
	public int paint(WorldGenLevel level, int chunkX, int chunkZ) {
		int x0 = chunkX << 4, z0 = chunkZ << 4;
		int yLo = Y0 - 1, yHi = TOP; // one block beyond the open range on each end
		// With yLo=15 and yHi=184, base=14 and hgt=172. Index y-base then runs 1..170, so i-1 and
		// i+1 stay in range.
		int base = yLo - 1, hgt = yHi - yLo + 3; // +1 row below and above for neighbour lookups
		// 18x18 covers the chunk plus a one-block margin, so side neighbours need no extra
		// lookups.
		boolean[] grid = new boolean[18 * 18 * hgt];
		boolean any = false;
		for (int dx = -1; dx <= 16; dx++)
			for (int dz = -1; dz <= 16; dz++)
				for (int i = 0; i < hgt; i++) {
					boolean isOpen = open(x0 + dx, base + i, z0 + dz);
					grid[((dx + 1) * 18 + (dz + 1)) * hgt + i] = isOpen;
					any |= isOpen;
				}
		// A column with no open point places nothing at all.
		if (!any) return 0; // the void owns this column

		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		int placed = 0;
		for (int dx = 0; dx < 16; dx++)
			for (int dz = 0; dz < 16; dz++) {
				int col = ((dx + 1) * 18 + (dz + 1)) * hgt;
				for (int y = yLo; y <= yHi; y++) {
					int i = y - base;
					int x = x0 + dx, z = z0 + dz;
					boolean self = grid[col + i];
					boolean up = grid[col + i + 1];
					boolean dn = grid[col + i - 1];
					if (self) {
						// A lantern goes in open space directly under a solid block with open
						// space below, hanging from the ceiling.
						if (!up && dn && lanternAt(x, y, z)) {
							level.m_7731_(pos.m_122178_(x, y, z), LANTERN, 2);
							placed++;
						}
						// Open points are never written except for lanterns.
						continue;
					}
					// Solid blocks are only placed where they border open space.
					boolean xo = grid[(dx * 18 + (dz + 1)) * hgt + i] || grid[((dx + 2) * 18 + (dz + 1)) * hgt + i];
					boolean zo = grid[((dx + 1) * 18 + dz) * hgt + i] || grid[((dx + 1) * 18 + (dz + 2)) * hgt + i];
					// Solid points with no open neighbour on any of the six sides are left
					// untouched.
					if (up || dn || xo || zo) {
						level.m_7731_(pos.m_122178_(x, y, z), material(x, y, z, up, dn, xo, zo), 2);
						placed++;
					}
				}
			}
		return placed;
	}

	// ───────────── doors (macro mouths) ─────────────

	/** Every block of the doorways on a macro's lower layer. */
	public List<BlockPos> doorPositions(Macro m) {
		List<BlockPos> out = new ArrayList<>();
		// Only the lower layer, since upper-layer links into bosses and the stage are closed.
		int cy = m.y * 2, fy = Y0 + cy * LH;
		for (int ox = 0; ox <= 1; ox++)
			for (int oz = 0; oz <= 1; oz++) {
				int cx = m.x * 2 + ox, cz = m.z * 2 + oz;
				Cell c = cell(cx, cy, cz);
				for (int dy = 1; dy <= 5; dy++)
					for (int k = 6; k <= 9; k++) {
						// Blocks 1 and 14 are the inner wall blocks where the corridor mouths
						// pass. Each quadrant checks only its own outer faces, so no block is
						// added twice.
						if (ox == 0 && c.w) out.add(new BlockPos(cx * CELL + 1, fy + dy, cz * CELL + k));
						if (ox == 1 && c.e) out.add(new BlockPos(cx * CELL + 14, fy + dy, cz * CELL + k));
						if (oz == 0 && c.n) out.add(new BlockPos(cx * CELL + k, fy + dy, cz * CELL + 1));
						if (oz == 1 && c.s) out.add(new BlockPos(cx * CELL + k, fy + dy, cz * CELL + 14));
					}
			}
		return out;
	}

	/** The closed doors' blocks: a dark frame with a lacquer panel inside. */
	public static final BlockState DOOR_FRAME = DARK;
	public static final BlockState DOOR_PANEL = LACQUER;

	/** The block a closed door puts at this position. */
	public static BlockState doorState(BlockPos p, Macro m) {
		int dy = p.m_123342_() - (Y0 + m.y * 2 * LH);
		// Frame the panel: top and bottom rails.
		return (dy == 1 || dy == 5) ? DOOR_FRAME : DOOR_PANEL;
	}

	// ───────────── spawn points ─────────────

	/** Standable points, for the spawner: two blocks of open space over a solid floor. */
	public boolean standable(int x, int y, int z) {
		return open(x, y, z) && open(x, y + 1, z) && !open(x, y - 1, z);
	}

	/**
	 * A random standable floor point near `near`, on the same or an adjacent
	 * layer, or null after 60 failed tries.
	 */
	@Nullable
	public BlockPos randomSpot(ServerLevel castle, BlockPos near, RandomSource rnd,
							   int range, int minDist, boolean avoidMacros, boolean loadedOnly) {
		int nearLayer = Mth.m_14045_(Math.floorDiv(near.m_123342_() - Y0, LH), 0, LAYERS - 1);
		for (int tries = 0; tries < 60; tries++) {
			// range must be at least 0, since the bound passed is range*2+1.
			int x = near.m_123341_() + rnd.m_188503_(range * 2 + 1) - range;
			int z = near.m_123343_() + rnd.m_188503_(range * 2 + 1) - range;
			if ((x - near.m_123341_()) * (x - near.m_123341_()) + (z - near.m_123343_()) * (z - near.m_123343_())
					< minDist * minDist) continue;
			int layer = Mth.m_14045_(nearLayer + rnd.m_188503_(3) - 1, 0, LAYERS - 1);
			int fy = Y0 + layer * LH;
			for (int ly = 1; ly < LH; ly++) {
				int y = fy + ly;
				if (!standable(x, y, z)) continue;
				BlockPos at = new BlockPos(x, y, z);
				if (avoidMacros) {
					Macro mm = macroAt(at);
					// A standable point inside a non-hall macro ends this try, and the column is
					// not searched further.
					if (mm != null && mm.kind != HALL) break; // halls are allowed
				}
				if (loadedOnly && !castle.m_46805_(at)) break;
				// Besides the computed layout, the live blocks at the feet, the head and below
				// must pass these checks; otherwise the try ends.
				if (!castle.m_8055_(at).m_60795_() || !castle.m_8055_(at.m_7494_()).m_60795_()
						|| castle.m_8055_(at.m_7495_()).m_60795_()) break;
				return at;
			}
		}
		return null;
	}

	private static final BlockState LANTERN = Blocks.f_50681_.m_49966_()
			.m_61124_(LanternBlock.f_153459_, true);
}
