// Plain stand-in for net.minecraft.world.entity.EntityType, written for this project.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ =
            Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20699_(0.6f, 1.8f).m_20712_("minecraft:player");
    /**
     * No tracking range is set, so the builder's default of 5 applies; the game sets its own for
     * several types, such as 6 for items and 16 for lightning bolts.
     */
    public static final EntityType<ItemEntity> f_20461_ =
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20712_("minecraft:item");
    public static final EntityType<LightningBolt> f_20465_ =
            Builder.m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0f, 0f).m_20712_("minecraft:lightning_bolt");
    public static final EntityType<Zombie> f_20501_ =
            Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f).m_20712_("minecraft:zombie");
    public static final EntityType<Villager> f_20492_ =
            Builder.m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6f, 1.95f).m_20712_("minecraft:villager");
    public static final EntityType<CaveSpider> f_20554_ =
            Builder.m_20704_(CaveSpider::new, MobCategory.MONSTER).m_20699_(0.7f, 0.5f).m_20712_("minecraft:cave_spider");
    public static final EntityType<Silverfish> f_20523_ =
            Builder.m_20704_(Silverfish::new, MobCategory.MONSTER).m_20699_(0.4f, 0.3f).m_20712_("minecraft:silverfish");
    /**
     * Built without a factory, so m_20615_ returns null for it; the game's cow type creates a cow.
     */
    public static final EntityType<Mob> f_20557_ =
            Builder.<Mob>m_20710_(MobCategory.CREATURE).m_20699_(0.9f, 1.4f).m_20712_("minecraft:cow");
    public static final EntityType<Display.BlockDisplay> f_268573_ =
            Builder.m_20704_(Display.BlockDisplay::new, MobCategory.MISC).m_20699_(0f, 0f).m_20712_("minecraft:block_display");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean fireImmune;
    private final int trackingRange;
    private final ResourceLocation id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height,
                       boolean fireImmune, int trackingRange, ResourceLocation id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.trackingRange = trackingRange;
        this.id = id;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20722_(this, level);
    }
    public T create(Level level) { return m_20615_(level); }

    /** The id the type is registered under (the builder's name for the host's own types). */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key : type.id;
    }

    public MobCategory m_20674_() { return category; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.values().contains(m_20613_(this)); }

    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    public float m_20678_() { return width; }

    public float m_20679_() { return height; }

    public boolean m_20672_() { return fireImmune; }

    public int trackingRange() { return trackingRange; }

    @Override
    public String toString() { return id.toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private boolean fireImmune;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** Builds the type; the name ("namespace:path") is the type's registry id. */
        public EntityType<T> m_20712_(String name) {
            int colon = name.indexOf(':');
            ResourceLocation id = colon < 0 ? new ResourceLocation("minecraft", name)
                    : new ResourceLocation(name.substring(0, colon), name.substring(colon + 1));
            return new EntityType<>(factory, category, width, height, fireImmune, trackingRange, id);
        }
    }

    /** The type parameter is left raw so that the factories the mod writes as lambdas infer their entity class. */
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T m_20722_(EntityType type, Level level);
    }
}
