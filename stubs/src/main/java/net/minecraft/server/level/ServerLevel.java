// Plain stand-in for net.minecraft.server.level.ServerLevel, written for this project.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level on the server: it belongs to the server, generates its chunks through its generator
 * when they are first used, keeps its saved data and structure starts, and ticks its entities.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final RandomState randomState;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<Long> forcedChunks = new HashSet<>();
    private ChunkGenerator generator = new ChunkGenerator();
    private BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed) {
        super(dimension, type, false, seed);
        this.server = server;
        this.seed = seed;
        this.randomState = new RandomState(seed);
    }

    public MinecraftServer m_7654_() { return server; }

    public MinecraftServer getServer() { return m_7654_(); }

    public ServerLevel m_6018_() { return this; }

    public RegistryAccess m_9598_() { return server.m_206579_(); }

    public long m_7328_() { return seed; }

    /** The game rules are the server's: the overworld holds them, other levels share them. */
    public GameRules m_46469_() {
        ServerLevel overworld = server == null ? null : server.m_129783_();
        return overworld == null || overworld == this ? super.m_46469_() : overworld.m_46469_();
    }

    // ---- generation -------------------------------------------------------------------------

    public ChunkGenerator generator() { return generator; }

    public void setGenerator(ChunkGenerator generator) { this.generator = generator; }

    public RandomState randomState() { return randomState; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    protected void onChunkCreated(LevelChunk chunk) { generator.generate(this, chunk); }

    /** Keeps a chunk loaded (loading it now) or lets it go. */
    public boolean m_8602_(int cx, int cz, boolean forced) {
        long key = ChunkPos.asLong(cx, cz);
        if (forced) m_6325_(cx, cz);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Entities are loaded with their chunk. */
    public boolean m_143319_(long chunkPos) {
        ChunkPos p = new ChunkPos(chunkPos);
        return hasChunk(p.f_45578_, p.f_45579_);
    }

    // ---- structures and saved data ----------------------------------------------------------

    public StructureManager m_215010_() { return structureManager; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** Records a structure start in its chunk, as generation does when it places one. */
    public void addStructureStart(ChunkPos pos, Structure structure, StructureStart start) {
        m_6325_(pos.f_45578_, pos.f_45579_).setStartForStructure(structure, start);
    }

    /**
     * Places a structure at a chunk as the engine would: the structure finds its generation point
     * there, its start is recorded in the chunk, and each piece is built chunk by chunk over the
     * start's box. Returns the start (with no pieces when the structure doesn't generate there).
     */
    public StructureStart placeStructure(Structure structure, ChunkPos chunk) {
        StructureStart start = structure.generate(new Structure.GenerationContext(m_9598_(), generator, randomState,
                new WorldgenRandom(seed ^ chunk.m_45588_()), seed, chunk, this));
        if (!start.m_73603_()) return start;
        addStructureStart(chunk, structure, start);
        BoundingBox all = start.m_73601_();
        BoundingBox first = start.m_73602_().get(0).m_73547_();
        BlockPos pivot = new BlockPos((first.minX() + first.maxX()) / 2, first.minY(), (first.minZ() + first.maxZ()) / 2);
        for (int cx = all.minX() >> 4; cx <= all.maxX() >> 4; cx++) {
            for (int cz = all.minZ() >> 4; cz <= all.maxZ() >> 4; cz++) {
                BoundingBox box = new BoundingBox(cx << 4, getMinBuildHeight(), cz << 4,
                        (cx << 4) + 15, getMaxBuildHeight() - 1, (cz << 4) + 15);
                for (StructurePiece piece : start.m_73602_()) {
                    BoundingBox b = piece.m_73547_();
                    if (b.maxX() < box.minX() || b.minX() > box.maxX() || b.maxZ() < box.minZ() || b.minZ() > box.maxZ()) continue;
                    piece.m_213694_(this, structureManager, generator, f_46441_, box, new ChunkPos(cx, cz), pivot);
                }
            }
        }
        return start;
    }

    /** The nearest recorded start of a structure in the tag within the radius (in chunks), or null. */
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        Registry<Structure> registry = m_9598_().m_175515_(Registries.f_256944_);
        int fx = from.m_123341_() >> 4, fz = from.m_123343_() >> 4;
        BlockPos best = null;
        long bestSq = Long.MAX_VALUE;
        for (LevelChunk chunk : new ArrayList<>(loadedChunks())) {
            ChunkPos cp = chunk.m_7697_();
            if (Math.abs(cp.f_45578_ - fx) > radius || Math.abs(cp.f_45579_ - fz) > radius) continue;
            for (Map.Entry<Structure, StructureStart> e : chunk.getAllStarts().entrySet()) {
                ResourceLocation id = registry.m_7981_(e.getKey());
                if (!e.getValue().m_73603_() || id == null || !tag.values().contains(id)) continue;
                long ddx = cp.m_151390_() - from.m_123341_(), ddz = cp.m_151393_() - from.m_123343_();
                if (ddx * ddx + ddz * ddz < bestSq) {
                    bestSq = ddx * ddx + ddz * ddz;
                    best = new BlockPos(cp.m_45604_(), 0, cp.m_45605_());
                }
            }
        }
        return best;
    }

    // ---- time, weather, spawn ---------------------------------------------------------------

    public void m_8615_(long time) { setDayTime(time); }

    /** The game time is the world's, which the overworld keeps and every other level reads. */
    @Override
    public long m_46467_() {
        ServerLevel overworld = server.m_129783_();
        return overworld == null || overworld == this ? gameTime : overworld.m_46467_();
    }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** The world spawn: where it was set, else on top of the ground at the origin. */
    public BlockPos m_220360_() {
        if (sharedSpawn == null) sharedSpawn = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return sharedSpawn;
    }

    public BlockPos getSharedSpawnPos() { return m_220360_(); }

    // ---- entities and players ---------------------------------------------------------------

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> players() { return m_6907_(); }

    public Entity m_8791_(UUID id) { return getEntityByUuid(id); }

    /** Adds a player who logs in or arrives from another level. */
    public void addNewPlayer(ServerPlayer player) { m_7967_(player); }

    public void addDuringTeleport(Entity entity) { m_7967_(entity); }

    /** Takes a player out of this level when it leaves for another (ServerPlayer calls it). */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { removeEntity(player); }

    /** Particles are not shown here; no player receives any. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return 0;
    }

    // ---- ticking ----------------------------------------------------------------------------

    /**
     * One server tick of this level: time moves on (unless the dimension's time is fixed), the
     * chunks around players are loaded, and every entity here (players too) ticks once.
     */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (!dimensionType.hasFixedTime()) dayTime++;
        m_46465_();
        for (ServerPlayer p : m_6907_()) {
            int cx = p.m_20183_().m_123341_() >> 4, cz = p.m_20183_().m_123343_() >> 4;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) m_6325_(cx + dx, cz + dz);
        }
        for (Entity e : entityList()) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        }
    }

    public void tick(BooleanSupplier hasTimeLeft) { m_8793_(hasTimeLeft); }

    public String toString() { return "ServerLevel[" + dimension.m_135782_() + "]"; }
}
