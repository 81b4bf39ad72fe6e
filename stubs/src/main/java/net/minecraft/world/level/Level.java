// Plain stand-in for net.minecraft.world.level.Level, written for this project.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A level: its chunks of block states (air where nothing was set), its entities and players,
 * its time, random and dimension. Sounds and particles are not played.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;

    public final RandomSource f_46441_;
    public final boolean f_46443_;
    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    private int skyDarken;
    protected boolean raining;
    protected boolean thundering;
    private Holder<Biome> biome;
    private GameRules gameRules;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
        m_46465_();
    }

    // ---- dimension, sides, misc -------------------------------------------------------------

    public ResourceKey<Level> m_46472_() { return dimension; }

    public ResourceKey<Level> dimension() { return m_46472_(); }

    public DimensionType m_6042_() { return dimensionType; }

    public boolean m_5776_() { return f_46443_; }

    public RandomSource m_213780_() { return f_46441_; }

    public MinecraftServer m_7654_() { return null; }

    public DamageSources m_269111_() { return damageSources; }

    /**
     * Difficulty is always plain normal here, while the game also weighs the time of day, the moon
     * phase and the chunk's inhabited time.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(Difficulty.NORMAL); }

    public GameRules m_46469_() {
        if (gameRules == null) gameRules = new GameRules();
        return gameRules;
    }

    /** The biome every position of this level has (levels here are single-biome). */
    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }

    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    // ---- time and sky -----------------------------------------------------------------------

    public long m_46467_() { return gameTime; }

    public long getGameTime() { return m_46467_(); }

    public long m_46468_() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    public void setGameTime(long time) { gameTime = time; }

    /** Recomputes how dark the sky is from the time of day and the weather. */
    public void m_46465_() {
        // Rain and thunder count as fully on or off, while the game scales each by its fading
        // level and thunder by rain as well; this runs at construction and on direct calls, not
        // every tick as in the game.
        double sun = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(dimensionType.timeOfDay(dayTime) * Math.PI * 2)));
        double rain = raining ? 1 - 5.0 / 16 : 1, thunder = thundering ? 1 - 5.0 / 16 : 1;
        skyDarken = (int) ((1.0 - sun * rain * thunder) * 11.0);
    }

    public int m_7445_() { return skyDarken; }

    public boolean m_46461_() { return !dimensionType.hasFixedTime() && skyDarken < 4; }

    public boolean m_46462_() { return !dimensionType.hasFixedTime() && !m_46461_(); }

    // ---- chunks and blocks ------------------------------------------------------------------

    public int getMinBuildHeight() { return dimensionType.minY(); }

    public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }

    public int getSeaLevel() { return 63; }

    /** The chunk at chunk coordinates, created (and, on a server, generated) on first use. */
    public LevelChunk m_6325_(int cx, int cz) {
        long key = ChunkPos.asLong(cx, cz);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(cx, cz));
            chunks.put(key, chunk);
            onChunkCreated(chunk);
        }
        return chunk;
    }

    public LevelChunk getChunk(int cx, int cz) { return m_6325_(cx, cz); }

    public LevelChunk m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public ChunkAccess m_46819_(int cx, int cz, ChunkStatus status) { return m_6325_(cx, cz); }

    /** Called once for each new chunk; a server level generates it here. */
    protected void onChunkCreated(LevelChunk chunk) {
    }

    public Collection<LevelChunk> loadedChunks() { return chunks.values(); }

    public boolean hasChunk(int cx, int cz) { return chunks.containsKey(ChunkPos.asLong(cx, cz)); }

    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= getMinBuildHeight() && pos.m_123342_() < getMaxBuildHeight()
                && hasChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public BlockState m_8055_(BlockPos pos) {
        if (pos.m_123342_() < getMinBuildHeight() || pos.m_123342_() >= getMaxBuildHeight()) return Blocks.f_50016_.m_49966_();
        return m_46865_(pos).m_8055_(pos);
    }

    /** Sets a block; returns whether anything changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates, client sync or block callbacks run, which
        // the game's setter does according to them.
        if (pos.m_123342_() < getMinBuildHeight() || pos.m_123342_() >= getMaxBuildHeight()) return false;
        BlockState old = m_46865_(pos).setBlockState(pos.m_7949_(), state);
        return old != null && !old.equals(state);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * Air is always left and isMoving is ignored, while the game leaves behind the removed block's
     * fluid.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        // A missing chunk is created here, while the game gives the minimum build height for an
        // unloaded column.
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }

    public int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }

    /** Open sky above: sky light in this dimension and no occluding block higher up the column. */
    public boolean m_45527_(BlockPos pos) {
        // This scans the blocks above, while the game asks whether sky light at the position is at
        // its full level.
        if (!dimensionType.hasSkyLight()) return false;
        LevelChunk chunk = m_46865_(pos);
        for (int y = Math.max(pos.m_123342_(), getMinBuildHeight()); y < getMaxBuildHeight(); y++) {
            BlockState s = chunk.getBlockState(pos.m_123341_(), y, pos.m_123343_());
            if (!s.m_60795_() && s.canOcclude() && s.isSolid()) return false;
        }
        return true;
    }

    /** Rain falls on the block: it rains here and the sky above is open. */
    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos); }

    /** Whether the box is free of blocks that stop movement. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Whole blocks only: a block counts when isSolid holds, and no shapes, entities or world
        // border are checked as in the game.
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (m_8055_(new BlockPos(x, y, z)).isSolid()) return false;
        return true;
    }

    /** Follows the ray block by block and stops at the first block that stops movement. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, to = ctx.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy),
                tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = dx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * tdx;
        double ty = dy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * tdy;
        double tz = dz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * tdz;
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = m_8055_(pos);
            // Each block is tested as a whole cell, not by its collision or outline shape as in
            // the game.
            boolean stops = (ctx.block == ClipContext.Block.OUTLINE ? !s.m_60795_() && s.m_60819_().m_76178_() : s.isSolid())
                    || ctx.fluid == ClipContext.Fluid.ANY && !s.m_60819_().m_76178_();
            if (stops) {
                Vec3 at = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
                return new BlockHitResult(at, face, pos, false);
            }
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        // The miss takes the last face crossed, while the game uses the direction nearest to the
        // vector from the end back to the start.
        return BlockHitResult.m_82426_(to, face, new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
    }

    // ---- entities ---------------------------------------------------------------------------

    /** Adds an entity; refused when one with the same UUID is already here. */
    public boolean m_7967_(Entity entity) {
        Entity present = entities.get(entity.m_20148_());
        if (present != null && present != entity && isLive(present)) return false;
        if (entity.m_9236_() != this) entity.m_284127_(this);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    /** Takes an entity out of this level (when it leaves for another). */
    public void removeEntity(Entity entity) { entities.remove(entity.m_20148_(), entity); }

    private boolean isLive(Entity e) { return !e.m_213877_() && e.m_9236_() == this; }

    /** The entities in this level now: not removed and not moved to another level. */
    public List<Entity> entityList() {
        List<Entity> out = new ArrayList<>();
        entities.values().removeIf(e -> !isLive(e));
        out.addAll(entities.values());
        return out;
    }

    public Iterable<Entity> m_8583_() { return entityList(); }

    public Entity m_6815_(int id) {
        for (Entity e : entityList()) if (e.m_19879_() == id) return e;
        return null;
    }

    public Entity getEntityByUuid(UUID id) {
        Entity e = id == null ? null : entities.get(id);
        return e != null && isLive(e) ? e : null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_142425_(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e.m_6095_() == type && e.m_20191_().m_82381_(box) && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** The nearest player (spectators aside) within the distance of the entity, or null. */
    public Player m_45930_(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : m_6907_()) {
            if (p.m_5833_()) continue;
            double ddx = p.m_20185_() - from.m_20185_(), ddy = p.m_20186_() - from.m_20186_(), ddz = p.m_20189_() - from.m_20189_();
            double d = ddx * ddx + ddy * ddy + ddz * ddz;
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    // ---- sounds and particles: nothing is played here ---------------------------------------

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
