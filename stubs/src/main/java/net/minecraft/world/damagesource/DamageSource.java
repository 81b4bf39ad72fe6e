// Plain stand-in for net.minecraft.world.damagesource.DamageSource, written for this project.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    /** getEntity: who caused the damage */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: what dealt it (the projectile, or the attacker itself) */
    public Entity m_7640_() {
        return directEntity;
    }

    /** is(TagKey) */
    public boolean m_269533_(TagKey<DamageType> tag) {
        // Tests the tags fixed on the type in code, where Minecraft asks the registry holder,
        // whose tags come from data packs.
        return type.tags().contains(tag);
    }

    /** is(ResourceKey) */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.key().equals(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
