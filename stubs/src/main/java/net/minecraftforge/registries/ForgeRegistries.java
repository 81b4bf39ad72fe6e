// Plain stand-in for net.minecraftforge.registries.ForgeRegistries, written for this project.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * The game's object registries, in the order the host fires their RegisterEvent. A registry only
 * asked for by key (DeferredRegister.create(ResourceKey, ...)) is added after these.
 */
public class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect");
    public static final IForgeRegistry<Potion> POTIONS = make("potion");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = make("enchantment");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<Feature<?>> FEATURES = make("worldgen/feature");

    static {
        // The host's own vanilla blocks and entity types, under their minecraft ids.
        Blocks.BY_NAME.forEach((name, block) -> BLOCKS.register(new ResourceLocation("minecraft", name), block));
        for (Field f : EntityType.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == EntityType.class) {
                try {
                    EntityType<?> type = (EntityType<?>) f.get(null);
                    ENTITY_TYPES.register(EntityType.m_20613_(type), type);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static <V> IForgeRegistry<V> make(String name) {
        return byKey(ResourceKey.m_135788_(new ResourceLocation("minecraft", name)));
    }

    /** The registry for a registry key, made on first request. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        return (IForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) k));
    }

    /** Every registry, in registration order (for the host's RegisterEvent loop). */
    public static synchronized List<IForgeRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }
}
