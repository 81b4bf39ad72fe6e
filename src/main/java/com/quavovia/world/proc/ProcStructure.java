package com.quavovia.world.proc;

import com.quavovia.ModConfig;
import com.quavovia.data.Breathing;
import com.quavovia.registry.ModStructures;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * One StructureType for every procedural kind. The piece builds procedurally from
 * (kind, frame, seed), so generation only stores those.
 */
public class ProcStructure extends Structure {

    /**
     * The "kind" field in structure data must equal a kind name used by ProcPiece and PRIORITY.
     */
    public static final Codec<ProcStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            m_226567_(i),
            Codec.STRING.fieldOf("kind").forGetter(s -> s.kind)
    ).apply(i, ProcStructure::new));

    public final String kind;

    public ProcStructure(StructureSettings settings, String kind) {
        super(settings);
        this.kind = kind;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        ChunkPos cp = ctx.f_226628_();
        // The percent roll comes first because it is cheap; height sampling and the exclusion scan
        // run only after it passes.
        if (!percentPass(kind, cp)) return Optional.empty();
        if (blockedByOther(ctx, cp)) return Optional.empty();
        int x = cp.m_151390_(), z = cp.m_151393_();
        WorldgenRandom rnd = ctx.f_226626_();
        // These draws come from the context random in this order; swapping them changes the
        // direction and the seed for every chunk.
        int dir = rnd.m_188503_(4);
        long seed = rnd.m_188505_();
        int sea = ctx.f_226622_().m_6337_();

        Frame probe = new Frame(x, 0, z, dir);
        int[] samples;
        if (kind.equals("mugen_train")) {
            // The train runs along its local U axis: sample a line down its length.
            samples = new int[13];
            for (int k = 0; k < samples.length; k++) {
                // u runs -90 to +90 in steps of 15, giving 13 samples inside the train's ±94
                // extent.
                int u = -90 + k * 15;
                samples[k] = h(ctx, probe.x(u, 0), probe.z(u, 0));
            }
        } else {
            int r = sampleRadius(kind);
            samples = new int[9];
            int k = 0;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                samples[k++] = h(ctx, probe.x(dx * r, dz * r), probe.z(dx * r, dz * r));
            }
        }
        int[] sorted = samples.clone();
        Arrays.sort(sorted);
        // The median is index 4 of 9 samples or index 6 of 13.
        int median = sorted[sorted.length / 2];
        int wet = 0;
        for (int s : samples) if (s <= sea) wet++;
        // reject lakes/oceans; a train may still have a couple of wet samples
        if (median <= sea + 1 || wet > (kind.equals("mugen_train") ? 2 : 1)) return Optional.empty();
        // slope gate: too much relief across the samples is rejected
        if (sorted[sorted.length - 1] - sorted[0] > slopeLimit(kind)) return Optional.empty();

        // Drum mansion uses the second-highest sample, so for sorted heights 60..68 it sits at 67
        // + 1 = 68 and nearly its whole footprint stays clear of terrain.
        int y = kind.equals("mugen_train") ? median + 1 : kind.equals("drum_mansion") ? sorted[sorted.length - 2] + 1 : median;
        Frame f = new Frame(x, y, z, dir);
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), b -> b.m_142679_(new ProcPiece(kind, f, seed))));
    }

    /** Stable per-chunk 0‑99 roll for a rarity percent. */
    static boolean percentPass(String kind, ChunkPos cp) {
        int pct = ModConfig.structurePercent(kind);
        // A percent of 100 or more always passes and 0 or less never does. The roll ignores the
        // world seed, so the same chunks pass in every world.
        return pct >= 100
            || Math.floorMod((cp.f_45578_ * 73856093L) ^ (cp.f_45579_ * 19349663L) ^ kind.hashCode(), 100) < pct;
    }

    /**
     * Cross-structure exclusion order, highest priority first. A kind is suppressed where an
     * earlier kind may generate close enough to touch it.
     */
    public static final String[] PRIORITY = priority();
    static String[] priority() {
        // List position is the priority: moving a kind earlier makes more kinds yield to it.
        List<String> out = new ArrayList<>(List.of(
                "ubuyashiki_mansion", "smith_village",
                "yuukaku",
                "mugen_train", "spider_mountain",
                "butterfly_mansion",
                "paradise_temple", "slum_village", "drum_mansion",
                "hakuji_dojo", "theater"));
        for (Breathing b : TrainingGround.TEACHABLE)
            out.add(TrainingGround.kindOf(b));   // master courses
        out.add("old_training_ground");
        out.add("snow_hut");
        out.add("fishing_spot");
        return out.toArray(new String[0]);
    }

    /** Per-breathing master courses share the training ground's footprint/slope → the base kind. */
    static String base(String kind) {
        return TrainingGround.breathingOfKind(kind) != null ? "training_ground" : kind;
    }

    /** Horizontal reach in chunks of a piece from its start chunk, derived from the
     *  kind's declared extent. */
    public static int reach(String kind) {
        int[] e = ProcPiece.extent(kind);
        int m = Math.max(Math.max(Math.abs(e[0]), Math.abs(e[1])), Math.max(Math.abs(e[4]), Math.abs(e[5])));
        // For example, a half-width of 47 gives 47/16+1 = 3 chunks.
        return m / 16 + 1;
    }

    /** True if a higher-priority kind may generate within reach of this chunk. */
    boolean blockedByOther(GenerationContext ctx, ChunkPos cp) {
        // A kind missing from PRIORITY gets -1 and, like the first entry, is never blocked.
        int mine = Arrays.asList(PRIORITY).indexOf(kind);
        if (mine <= 0) return false;                       // the top kind never yields
        Registry<StructureSet> sets = ctx.f_226621_().m_175515_(Registries.f_256998_);
        for (int i = 0; i < mine; i++) {
            String other = PRIORITY[i];
            StructureSet set = sets.m_7745_(new ResourceLocation("quavovia", other));
            if (!(set != null && set.f_210004_() instanceof RandomSpreadStructurePlacement rs)) continue;
            // any of the other's chunks that could come within combined reach (+1 margin)
            int r = reach(kind) + reach(other) + 1;
            // The loop steps by r, so it probes 9 cells at offsets -r, 0 and r; each probe yields
            // one candidate start chunk of the other kind.
            for (int ox = -r; ox <= r; ox += r) for (int oz = -r; oz <= r; oz += r) {
                ChunkPos pc = rs.m_227008_(ctx.f_226627_(), cp.f_45578_ + ox, cp.f_45579_ + oz);
                // Only the other kind's percent roll is checked, not its terrain gates, so a start
                // that would later be rejected for water or slope still blocks.
                if (Math.max(Math.abs(pc.f_45578_ - cp.f_45578_), Math.abs(pc.f_45579_ - cp.f_45579_)) <= r
                        && percentPass(other, pc)) return true;
            }
        }
        return false;
    }

    /** Sample-net radius tracks the footprint. */
    static int sampleRadius(String kind) {
        // Master courses resolve to training_ground through base().
        return switch (base(kind)) {
            case "spider_mountain" -> 34;
            case "smith_village", "yuukaku", "ubuyashiki_mansion", "paradise_temple",
                 "slum_village", "butterfly_mansion" -> 28;
            case "training_ground", "hakuji_dojo", "drum_mansion", "theater" -> 18;
            case "snow_hut"      -> 10;
            default      -> 13;
        };
    }

    /** Maximum height difference allowed among the ground samples. */
    static int slopeLimit(String kind) {
        return switch (base(kind)) {
            case "mugen_train"     -> 18;
            case "spider_mountain" -> 30;
            case "smith_village", "yuukaku", "ubuyashiki_mansion",
                 "paradise_temple", "slum_village", "butterfly_mansion" -> 16;
            case "training_ground", "theater" -> 14;
            case "snow_hut"      -> 14;
            default      -> 10;
        };
    }

    private static int h(GenerationContext ctx, int x, int z) {
        // This is the same worldgen surface the piece samples when it is rebuilt, so the chosen y
        // matches the ground the layout sees.
        return ctx.f_226622_().m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, ctx.f_226629_(), ctx.f_226624_());
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.PROC.get();
    }
}
