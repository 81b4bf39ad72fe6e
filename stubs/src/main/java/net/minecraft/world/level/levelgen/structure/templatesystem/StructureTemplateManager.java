// Plain stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager, written for this project.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** The templates the game has loaded, by id. */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public void add(ResourceLocation id, StructureTemplate template) {
        templates.put(id, template);
    }

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }
}
