// Plain stand-in for net.minecraftforge.client.event.ModelEvent, written for this project.
package net.minecraftforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {
    /** Mods name extra models to load that no item or block refers to. */
    public static class RegisterAdditional extends ModelEvent {
        private final ModelManager models;

        public RegisterAdditional(ModelManager models) { this.models = models; }

        public void register(ResourceLocation model) { models.register(model); }
    }
}
