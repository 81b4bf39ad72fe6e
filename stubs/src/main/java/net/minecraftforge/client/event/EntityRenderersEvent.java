// Plain stand-in for net.minecraftforge.client.event.EntityRenderersEvent, written for this project.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    /** Mods add their model layers to the client's model set. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet modelSet;

        public RegisterLayerDefinitions(EntityModelSet modelSet) { this.modelSet = modelSet; }

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
            modelSet.register(layer, definition);
        }
    }

    /** Mods give each entity type its renderer provider. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> renderers) { this.renderers = renderers; }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }
    }

    /** Mods add layers to the player renderers, one per skin model. */
    public static class AddLayers extends EntityRenderersEvent {
        /**
         * Only the player skin renderers are held here, copied when the event is built; unlike
         * Forge's event, this stub offers no lookup of renderers by entity type, no entity model
         * set and no renderer context.
         */
        private final Map<String, LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>> skins;

        public AddLayers(Map<String, LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>> skins) {
            this.skins = new LinkedHashMap<>(skins);
        }

        public Set<String> getSkins() { return skins.keySet(); }

        @SuppressWarnings("unchecked")
        public <R extends LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>>> R getSkin(String skin) {
            return (R) skins.get(skin);
        }
    }
}
