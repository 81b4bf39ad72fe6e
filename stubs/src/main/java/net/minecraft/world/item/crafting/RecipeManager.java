// Plain stand-in for net.minecraft.world.item.crafting.RecipeManager, written for this project.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The recipes of the data packs: data/<namespace>/recipes/<path>.json on the class path. */
public class RecipeManager {
    private final Map<ResourceLocation, Optional<Recipe<?>>> recipes = new HashMap<>();

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        // The game fills its recipe map when data packs reload; this reads each JSON file on its
        // first lookup and caches a missing file as empty.
        return recipes.computeIfAbsent(id, RecipeManager::load);
    }

    private static Optional<Recipe<?>> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/recipes/" + id.m_135815_() + ".json";
        try (InputStream in = RecipeManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return Optional.of(new DataRecipe(id, json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A recipe as its data file gives it. */
    record DataRecipe(ResourceLocation id, JsonObject json) implements Recipe<Object> {
        @Override
        public ResourceLocation m_6423_() {
            return id;
        }
    }
}
