package com.quavovia.world;

import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.registry.ModStructures;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.VillageDirector;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.StandInLauncher;

/** Test set-up for the structure jobs: the engine's part, placing one of the mod's structures in the overworld. */
public final class ProcSites {
    private ProcSites() {
    }

    /**
     * The structure of this kind, as the server's registry holds it, placed (the engine's part) at the first chunk
     * east of (x, z) where it generates; returns its piece.
     */
    public static ProcPiece place(String kind, int chunkX, int chunkZ) {
        ServerLevel level = StandInLauncher.server().m_129783_();
        ResourceLocation id = new ResourceLocation("quavovia", kind);
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(id);
        for (int i = 0; i < 4000; i++) {
            StructureStart start = level.placeStructure(structure, new ChunkPos(chunkX + i, chunkZ));
            if (start.m_73603_()) return (ProcPiece) start.m_73602_().get(0);
        }
        throw new AssertionError("No chunk for " + kind);
    }

    /** The player walks to the piece's centre and stays for the director's pass; returns what lives in the piece. */
    public static Set<String> visit(ProcPiece piece) {
        ServerPlayer p = StandInLauncher.player();
        BlockPos centre = piece.frame.pos(0, 0, 0);
        p.m_6021_(centre.m_123341_() + 0.5, p.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING, centre.m_123341_(),
                centre.m_123343_()), centre.m_123343_() + 0.5);
        StandInLauncher.tick(VillageDirector.INTERVAL);
        Set<String> names = new TreeSet<>();
        BoundingBox b = piece.m_73547_();
        AABB box = new AABB(b.minX() - 8, b.minY(), b.minZ() - 8, b.maxX() + 9, b.maxY() + 9, b.maxZ() + 9);
        for (Entity e : p.m_284548_().m_45976_(Entity.class, box)) {
            names.add(e instanceof QuestGiverEntity g ? g.giver() : e.getClass().getSimpleName());
        }
        return names;
    }

    /** Blocks the piece built above the flat ground inside its box. */
    public static int built(ProcPiece piece) {
        ServerLevel level = StandInLauncher.server().m_129783_();
        BoundingBox b = piece.m_73547_();
        int n = 0;
        for (int x = b.minX(); x <= b.maxX(); x += 2) {
            for (int z = b.minZ(); z <= b.maxZ(); z += 2) {
                for (int y = piece.frame.oy() + 1; y <= b.maxY(); y++) {
                    if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) n++;
                }
            }
        }
        return n;
    }

    /**
     * A piece of this kind saved by a world from before layout versions (its tag has no "V"), loaded as the game
     * loads a saved structure start and built into the chunks of its box, 4096 blocks east of where the engine
     * placed one of the kind.
     */
    public static ProcPiece placeSaved(String kind, int chunkX, int chunkZ) {
        ProcPiece model = place(kind, chunkX, chunkZ);
        BoundingBox b = model.m_73547_();
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BB", new IntArrayTag(new int[] {b.minX() + 4096, b.minY(), b.minZ(), b.maxX() + 4096, b.maxY(), b.maxZ()}));
        tag.m_128359_("Kind", kind);
        tag.m_128405_("OX", model.frame.ox() + 4096);
        tag.m_128405_("OY", model.frame.oy());
        tag.m_128405_("OZ", model.frame.oz());
        tag.m_128405_("Dir", model.frame.dir());
        tag.m_128356_("Seed", model.seed);
        ProcPiece saved = (ProcPiece) ModStructures.PROC_PIECE.get().load(new StructurePieceSerializationContext(), tag);
        ServerLevel level = StandInLauncher.server().m_129783_();
        BoundingBox all = saved.m_73547_();
        for (int cx = all.minX() >> 4; cx <= all.maxX() >> 4; cx++) {
            for (int cz = all.minZ() >> 4; cz <= all.maxZ() >> 4; cz++) {
                saved.m_213694_(level, level.m_215010_(), level.generator(), level.f_46441_, new BoundingBox(cx << 4,
                        level.getMinBuildHeight(), cz << 4, (cx << 4) + 15, level.getMaxBuildHeight() - 1, (cz << 4) + 15),
                        new ChunkPos(cx, cz), saved.frame.pos(0, 0, 0));
            }
        }
        return saved;
    }
}
