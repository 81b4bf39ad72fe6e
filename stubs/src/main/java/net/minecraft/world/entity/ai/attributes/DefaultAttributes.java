// Plain stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes, written for this project.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/** The attribute suppliers of entity types: the host's own types, and those put at EntityAttributeCreationEvent. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) {
            return supplier;
        }
        return type == EntityType.f_20532_ ? Player.m_36340_().m_22265_() : Monster.m_33035_().m_22265_();
    }
}
