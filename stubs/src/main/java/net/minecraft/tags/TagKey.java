// Plain stand-in for net.minecraft.tags.TagKey, written for this project.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> VALUES = new ConcurrentHashMap<>();

    /**
     * Makes a new key on each call, where Minecraft interns keys; equality still holds because a
     * record compares its fields.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /**
     * The ids the tag lists, read as the game reads a data pack: from
     * data/(namespace)/tags/(registry dir)/(path).json on the classpath, "#" entries expanded.
     * A tag with no file is empty.
     */
    public Set<ResourceLocation> values() {
        Set<ResourceLocation> cached = VALUES.get(this);
        if (cached != null) return cached;
        Set<ResourceLocation> out = new LinkedHashSet<>();
        VALUES.put(this, out); // a tag naming itself ends here
        String dir = switch (registry.m_135782_().m_135815_()) {
            case "block" -> "blocks";
            case "item" -> "items";
            case "entity_type" -> "entity_types";
            case "fluid" -> "fluids";
            case "game_event" -> "game_events";
            default -> registry.m_135782_().m_135815_();
        };
        String file = "/data/" + location.m_135827_() + "/tags/" + dir + "/" + location.m_135815_() + ".json";
        // Reads only the first copy of the file on the classpath, with no merging across data
        // packs and no replace flag, unlike the game's tag loader.
        try (InputStream in = TagKey.class.getResourceAsStream(file)) {
            if (in == null) return out;
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("values")) {
                String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (id.startsWith("#")) out.addAll(new TagKey<>(registry, new ResourceLocation(id.substring(1))).values());
                else out.add(new ResourceLocation(id));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read tag " + location + " from " + file, e);
        }
        return out;
    }
}
