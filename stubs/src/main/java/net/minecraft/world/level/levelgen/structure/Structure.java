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
