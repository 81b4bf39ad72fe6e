// Plain stand-in for net.minecraftforge.event.entity.EntityAttributeCreationEvent, written for this project.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus; gives each of the mod's living entity types its attributes. */
public class EntityAttributeCreationEvent extends Event {
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        DefaultAttributes.put(entity, map);
    }
}
