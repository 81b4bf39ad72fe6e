// Plain stand-in for net.minecraft.world.item.Item, written for this project.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    /** Ids of the main-hand attack damage and attack speed modifiers. */
    protected static final UUID f_41374_ = UUID.nameUUIDFromBytes("item attack damage".getBytes());
    protected static final UUID f_41375_ = UUID.nameUUIDFromBytes("item attack speed".getBytes());

    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties foodProperties;
    private final Set<TagKey<Item>> tags = new HashSet<>();
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.foodProperties = properties.foodProperties;
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** Item tags this item is in. */
    public Set<TagKey<Item>> tags() {
        return tags;
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getMaxDamage */
    public int m_41462_() {
        return maxDamage;
    }

    /** isEdible */
    public boolean m_41472_() {
        return foodProperties != null;
    }

    /** getFoodProperties */
    public FoodProperties m_41473_() {
        return foodProperties;
    }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) {
        return m_41473_();
    }

    /** getDescriptionId: "item.namespace.path" from the registry name. */
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            if (id == null) {
                return "item.null";
            }
            descriptionId = "item." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    /** getName */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    /** use: food starts eating, anything else passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Unlike Minecraft's, a full player still starts eating; hunger is not checked.
        if (m_41472_()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** finishUsingItem: food feeds a player and is used up outside creative mode. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Unlike Minecraft's, no eating sound or food effects apply, and a non-player eater keeps
        // the whole stack.
        FoodProperties food = getFoodProperties(stack, entity);
        if (food != null && entity instanceof Player player) {
            player.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return stack;
    }

    /** onUseTick */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
    }

    /** releaseUsing */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** getUseDuration */
    public int m_8105_(ItemStack stack) {
        // Always 32 for food; Minecraft's gives fast food 16.
        return m_41472_() ? 32 : 0;
    }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) {
        return m_41472_() ? UseAnim.EAT : UseAnim.NONE;
    }

    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** isFoil */
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41793_();
    }

    /** getDefaultAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties foodProperties;

        /** food */
        public Properties m_41489_(FoodProperties food) {
            this.foodProperties = food;
            return this;
        }

        /** stacksTo */
        public Properties m_41487_(int maxStackSize) {
            // Unlike Minecraft's, this does not throw when durability is already set; it just
            // overwrites the size.
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** durability: a damageable item stacks to one. */
        public Properties m_41503_(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        /** defaultDurability: the durability unless one is already set. */
        public Properties m_41499_(int maxDamage) {
            return this.maxDamage == 0 ? m_41503_(maxDamage) : this;
        }

        /** rarity: only shows in the item's name colour, which nothing draws here. */
        public Properties m_41497_(Rarity rarity) {
            return this;
        }
    }
}
