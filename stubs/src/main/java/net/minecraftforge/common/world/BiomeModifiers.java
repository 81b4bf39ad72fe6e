// Plain stand-in for Forge's biome modifiers (net.minecraftforge.common.world), written for this project.
package net.minecraftforge.common.world;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads a mod's data/<namespace>/forge/biome_modifier/*.json: "forge:add_spawns" (spawners added to
 * the selected biomes) and "forge:add_features" (placed features added to them). The biome
 * selector is kept as written: one id, "#tag", or a list. The host applies them to its biomes.
 */
public class BiomeModifiers {
    public record Spawner(ResourceLocation type, int weight, int minCount, int maxCount) {
    }

    public record AddSpawns(ResourceLocation id, List<String> biomes, List<Spawner> spawners) {
    }

    public record AddFeatures(ResourceLocation id, List<String> biomes, List<ResourceLocation> features,
            String step) {
    }

    public final List<AddSpawns> spawns = new ArrayList<>();
    public final List<AddFeatures> features = new ArrayList<>();

    public static BiomeModifiers load(String namespace) {
        BiomeModifiers out = new BiomeModifiers();
        // Only this namespace's files on the class path are read, while Forge loads biome
        // modifiers from every data pack.
        String dir = "data/" + namespace + "/forge/biome_modifier/";
        for (String file : list(dir)) {
            if (!file.endsWith(".json")) {
                continue;
            }
            ResourceLocation id = new ResourceLocation(namespace, file.substring(0, file.length() - 5));
            try (InputStream in = BiomeModifiers.class.getClassLoader().getResourceAsStream(dir + file)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                List<String> biomes = strings(json.get("biomes"));
                switch (json.get("type").getAsString()) {
                    case "forge:add_spawns" -> {
                        List<Spawner> list = new ArrayList<>();
                        for (JsonElement e : array(json.get("spawners"))) {
                            JsonObject s = e.getAsJsonObject();
                            list.add(new Spawner(new ResourceLocation(s.get("type").getAsString()),
                                    s.get("weight").getAsInt(), s.get("minCount").getAsInt(),
                                    s.get("maxCount").getAsInt()));
                        }
                        out.spawns.add(new AddSpawns(id, biomes, list));
                    }
                    // Features are read as plain ids, so a "#tag" that Forge's holder-set codec
                    // accepts makes the ResourceLocation constructor throw here. The step stays an
                    // unchecked string, while Forge decodes it to a generation step.
                    case "forge:add_features" -> out.features.add(new AddFeatures(id, biomes,
                            strings(json.get("features")).stream().map(ResourceLocation::new).toList(),
                            json.get("step").getAsString()));
                    // Forge also defines forge:none, forge:remove_features and
                    // forge:remove_spawns, but here those and any other type throw.
                    default -> throw new IllegalStateException("Unknown biome modifier type in " + id);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    private static List<JsonElement> array(JsonElement e) {
        List<JsonElement> out = new ArrayList<>();
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(out::add);
        } else {
            out.add(e);
        }
        return out;
    }

    private static List<String> strings(JsonElement e) {
        return array(e).stream().map(JsonElement::getAsString).toList();
    }

    /** The file names in a resource folder of the class path (directories or jars), sorted. */
    public static List<String> list(String dir) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = BiomeModifiers.class.getClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        String n = entry.getName();
                        if (n.startsWith(dir) && n.length() > dir.length() && n.indexOf('/', dir.length()) < 0) {
                            names.add(n.substring(dir.length()));
                        }
                    }
                } else {
                    try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
                        files.forEach(p -> names.add(p.getFileName().toString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(names);
        return names;
    }
}
