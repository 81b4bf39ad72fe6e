// Plain stand-in for net.minecraft.world.level.levelgen.structure.Structure, written for this project.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public StructureSettings settings() {
        return settings;
    }

    /** The settings part of a structure's data, read from the same JSON object as its own fields. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return new MapCodec<>(object -> new StructureSettings()).forGetter(Structure::settings);
    }

    /** Where the structure starts in the context's chunk, if it generates there at all. */
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    /** The engine's part: finds the generation point and collects the pieces into a start. */
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = m_214086_(context);
        if (stub.isEmpty()) return new StructureStart(this, context.f_226628_(), List.of());
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return new StructureStart(this, context.f_226628_(), builder.build());
    }

    /**
     * The engine's part, placing this structure at a chunk of the level: its generation point,
     * then (when it starts there) the start recorded in that chunk and its pieces built chunk by
     * chunk over the box they cover. Returns the start; it has no pieces when nothing generates.
     */
    public StructureStart placeAt(ServerLevel level, ChunkPos chunk) {
        ChunkGenerator generator = level.m_7726_().getGenerator();
        long seed = level.m_7328_();
        WorldgenRandom random = new WorldgenRandom(seed ^ chunk.m_45588_() * 0x9E3779B97F4A7C15L);
        StructureStart start = generate(new GenerationContext(level.m_9598_(), generator, level.m_7726_().m_214994_(),
                random, seed, chunk, level));
        if (!start.m_73603_()) return start;
        level.addStructureStart(chunk, this, start);
        BoundingBox all = start.m_73601_();
        for (int cx = all.minX() >> 4; cx <= all.maxX() >> 4; cx++) {
            for (int cz = all.minZ() >> 4; cz <= all.maxZ() >> 4; cz++) {
                ChunkPos part = new ChunkPos(cx, cz);
                BoundingBox box = new BoundingBox(part.m_45604_(), level.getMinBuildHeight(), part.m_45605_(),
                        part.m_45604_() + 15, level.getMaxBuildHeight() - 1, part.m_45605_() + 15);
                for (StructurePiece piece : start.m_73602_()) {
                    BoundingBox b = piece.m_73547_();
                    if (b.maxX() < box.minX() || b.minX() > box.maxX() || b.maxZ() < box.minZ() || b.minZ() > box.maxZ()) continue;
                    piece.m_213694_(level, level.m_215010_(), generator, random, box, part,
                            new BlockPos((b.minX() + b.maxX()) / 2, b.minY(), (b.minZ() + b.maxZ()) / 2));
                }
            }
        }
        return start;
    }

    /** The settings every structure's data carries (biomes, step, spawns); none is read here. */
    public static class StructureSettings {
    }

    /** What a structure sees while it looks for its generation point in one chunk. */
    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, RandomState f_226624_,
                                    WorldgenRandom f_226626_, long f_226627_, ChunkPos f_226628_,
                                    LevelHeightAccessor f_226629_) {
    }

    /** A generation point and the code that adds the pieces built there. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
