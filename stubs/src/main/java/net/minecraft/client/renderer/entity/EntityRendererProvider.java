// Plain stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider, written for this project.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /** What a renderer is built from: the model layers and the item renderer. */
    class Context {
        private final EntityModelSet modelSet;
        private final ItemRenderer itemRenderer;

        public Context(EntityModelSet modelSet, ItemRenderer itemRenderer) {
            this.modelSet = modelSet;
            this.itemRenderer = itemRenderer;
        }

        public ModelPart m_174023_(ModelLayerLocation layer) { return modelSet.m_171103_(layer); }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return m_174023_(layer); }
    }
}
