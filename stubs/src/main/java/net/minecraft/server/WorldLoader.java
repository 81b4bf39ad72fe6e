// Plain stand-in for net.minecraft.server.WorldLoader, written for this project.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraftforge.common.world.BiomeModifiers;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads the mod's worldgen data (placed features, biomes with Forge's biome modifiers, structures,
 * structure sets) into the server's registries, and gives each level its flat terrain and biome.
 */
public final class WorldLoader {
    /** The one vanilla biome here: the flat overworld is plains. */
    public static final ResourceLocation PLAINS = new ResourceLocation("minecraft", "plains");
    /** Vanilla biome tags have no data here; the overworld tag holds the one overworld biome. */
    private static final Map<ResourceLocation, List<ResourceLocation>> VANILLA_BIOME_TAGS =
            Map.of(new ResourceLocation("minecraft", "is_overworld"), List.of(PLAINS));
    /** The generation steps in order, as the biome modifiers name them. */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");
    /** The top of the terrain that noise dimensions get (grass), above the sea at 63. */
    public static final int SURFACE_Y = 68;

    private WorldLoader() {
    }

    /** Reads data/(namespace)/worldgen into the server's registries; the Forge registries are filled before. */
    public static void load(MinecraftServer server, String namespace) {
        String dir = "data/" + namespace + "/worldgen/";
        Registry<PlacedFeature> placed = server.m_206579_().m_175515_(Registries.f_256988_);
        for (String file : jsonFiles(dir + "placed_feature/")) {
            JsonObject json = read(dir + "placed_feature/" + file + ".json");
            ResourceLocation configured = new ResourceLocation(json.get("feature").getAsString());
            JsonObject config = read("data/" + configured.m_135827_() + "/worldgen/configured_feature/"
                    + configured.m_135815_() + ".json");
            // Vanilla feature types (ores) are not rebuilt: only the mod's own features are placed.
            Feature<?> feature = ForgeRegistries.FEATURES.getValue(new ResourceLocation(config.get("type").getAsString()));
            if (feature == null) continue;
            int rarity = 1;
            boolean inSquare = false;
            Heightmap.Types heightmap = null;
            for (JsonElement e : json.getAsJsonArray("placement")) {
                JsonObject p = e.getAsJsonObject();
                switch (p.get("type").getAsString()) {
                    // Only the rarity, in_square and heightmap modifiers are read, whereas
                    // Minecraft applies every placement modifier in the list; counts, height
                    // ranges and biome filters are ignored here.
                    case "minecraft:rarity_filter" -> rarity = p.get("chance").getAsInt();
                    case "minecraft:in_square" -> inSquare = true;
                    case "minecraft:heightmap" -> heightmap = Heightmap.Types.valueOf(p.get("heightmap").getAsString());
                    default -> { }
                }
            }
            // Only the configured feature's type is used, because its "config" object is never
            // read, unlike Minecraft, which builds the feature from it.
            placed.register(new ResourceLocation(namespace, file), new PlacedFeature(feature, rarity, inSquare, heightmap));
        }

        Registry<Biome> biomes = server.m_206579_().m_175515_(Registries.f_256952_);
        if (!biomes.m_7804_(PLAINS)) biomes.register(PLAINS, new Biome(new MobSpawnSettings()));
        for (String file : jsonFiles(dir + "biome/")) {
            JsonObject json = read(dir + "biome/" + file + ".json");
            Biome biome = new Biome(new MobSpawnSettings());
            for (Map.Entry<String, JsonElement> category : json.getAsJsonObject("spawners").entrySet()) {
                for (JsonElement e : category.getValue().getAsJsonArray()) {
                    JsonObject s = e.getAsJsonObject();
                    // Each spawner keeps only its type and weight, so the minCount and maxCount
                    // that Minecraft's biome spawners carry are not read.
                    addSpawn(biome, category.getKey(), new ResourceLocation(s.get("type").getAsString()),
                            s.get("weight").getAsInt());
                }
            }
            JsonElement steps = json.get("features");
            for (int step = 0; steps != null && step < steps.getAsJsonArray().size(); step++) {
                for (JsonElement id : steps.getAsJsonArray().get(step).getAsJsonArray()) {
                    PlacedFeature f = placed.m_7745_(new ResourceLocation(id.getAsString()));
                    // Ids not registered here are dropped without error, vanilla placed features
                    // among them, whereas Minecraft refuses to load a biome that names an unknown
                    // placed feature.
                    if (f != null) biome.features(step).add(f);
                }
            }
            biomes.register(new ResourceLocation(namespace, file), biome);
        }
        BiomeModifiers modifiers = BiomeModifiers.load(namespace);
        for (BiomeModifiers.AddSpawns add : modifiers.spawns) {
            for (Biome biome : select(biomes, add.biomes())) {
                // Every added spawner goes into the monster category, while Forge's add_spawns
                // modifier files each one under its entity type's own category.
                for (BiomeModifiers.Spawner s : add.spawners()) addSpawn(biome, "monster", s.type(), s.weight());
            }
        }
        for (BiomeModifiers.AddFeatures add : modifiers.features) {
            for (Biome biome : select(biomes, add.biomes())) {
                for (ResourceLocation id : add.features()) {
                    PlacedFeature f = placed.m_7745_(id);
                    if (f != null) biome.features(STEPS.indexOf(add.step())).add(f);
                }
            }
        }

        Registry<Structure> structures = server.m_206579_().m_175515_(Registries.f_256944_);
        for (String file : jsonFiles(dir + "structure/")) {
            JsonObject json = read(dir + "structure/" + file + ".json");
            StructureType<?> type = ForgeRegistries.byKey(Registries.f_256938_)
                    .getValue(new ResourceLocation(json.get("type").getAsString()));
            if (type == null) throw new IllegalStateException("Unknown structure type in " + file + ": " + json.get("type"));
            structures.register(new ResourceLocation(namespace, file), type.codec().parse(json));
        }
        Registry<StructureSet> sets = server.m_206579_().m_175515_(Registries.f_256998_);
        for (String file : jsonFiles(dir + "structure_set/")) {
            JsonObject json = read(dir + "structure_set/" + file + ".json");
            List<Structure> members = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("structures")) {
                members.add(structures.m_7745_(new ResourceLocation(e.getAsJsonObject().get("structure").getAsString())));
            }
            JsonObject p = json.getAsJsonObject("placement");
            // Only spacing, separation and salt are read, so every set becomes a random spread,
            // whereas Minecraft also honours the placement's type, such as concentric rings.
            sets.register(new ResourceLocation(namespace, file), new StructureSet(members,
                    new RandomSpreadStructurePlacement(p.get("spacing").getAsInt(), p.get("separation").getAsInt(),
                            p.get("salt").getAsInt())));
        }
    }

    /**
     * Gives a level its terrain and biome from its dimension's "generator" object; null is the
     * overworld (plains). Noise terrain is flat: stone, three dirt and grass at {@link #SURFACE_Y}.
     */
    public static void setUpLevel(MinecraftServer server, ServerLevel level, JsonObject generator) {
        ResourceLocation biomeId = PLAINS;
        List<BlockState> layers = new ArrayList<>();
        if (generator != null && generator.get("type").getAsString().equals("minecraft:flat")) {
            JsonObject settings = generator.getAsJsonObject("settings");
            biomeId = new ResourceLocation(settings.get("biome").getAsString());
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(layer.get("block").getAsString())).m_49966_();
                for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(state);
            }
        } else {
            if (generator != null) {
                biomeId = new ResourceLocation(generator.getAsJsonObject("biome_source").get("biome").getAsString());
            }
            for (int y = level.getMinBuildHeight(); y <= SURFACE_Y; y++) {
                layers.add((y == SURFACE_Y ? Blocks.f_50440_ : y > SURFACE_Y - 4 ? Blocks.f_50493_ : Blocks.f_50069_).m_49966_());
            }
        }
        Holder<Biome> biome = server.m_206579_().m_175515_(Registries.f_256952_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, biomeId));
        level.setBiome(biome);
        level.setGenerator(new FlatLevelSource(layers, biome));
    }

    private static void addSpawn(Biome biome, String category, ResourceLocation type, int weight) {
        EntityType<?> entity = ForgeRegistries.ENTITY_TYPES.getValue(type);
        if (entity == null) return;
        biome.m_47518_().addSpawn(MobCategory.valueOf(category.toUpperCase(Locale.ROOT)),
                new MobSpawnSettings.SpawnerData(entity, weight));
    }

    /** The biomes a modifier's selectors name: ids, or "#" tags. */
    private static List<Biome> select(Registry<Biome> biomes, List<String> selectors) {
        List<Biome> out = new ArrayList<>();
        for (String selector : selectors) {
            List<ResourceLocation> ids;
            if (selector.startsWith("#")) {
                ResourceLocation tag = new ResourceLocation(selector.substring(1));
                ids = new ArrayList<>(TagKey.m_203882_(Registries.f_256952_, tag).values());
                ids.addAll(VANILLA_BIOME_TAGS.getOrDefault(tag, List.of()));
            } else {
                ids = List.of(new ResourceLocation(selector));
            }
            for (ResourceLocation id : ids) {
                Biome biome = biomes.m_7745_(id);
                if (biome != null && !out.contains(biome)) out.add(biome);
            }
        }
        return out;
    }

    private static List<String> jsonFiles(String dir) {
        return BiomeModifiers.list(dir).stream().filter(n -> n.endsWith(".json"))
                .map(n -> n.substring(0, n.length() - 5)).toList();
    }

    private static JsonObject read(String resource) {
        try (InputStream in = WorldLoader.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
