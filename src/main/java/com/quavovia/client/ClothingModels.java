/*
 * Builds two slightly inflated humanoid model layers and hands them out as armor models for
 * clothing items. registerLayers must have run before model is first called, because that first
 * call bakes both layers from the game's entity model set and caches them in static fields.
 * EXTENSIONS sends every armor-model request through model, so one pair of model instances is
 * shared by all entities and stacks. The leggings slot gets the thinner inner shell and every
 * other slot gets the outer one.
 */
package com.quavovia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Shared humanoid models for clothing: an outer shell and an inner shell
 * used for the leggings slot.
 */
public final class ClothingModels {

    /**
     * Cubes grow by this much on each side: 0.32 for the outer shell and 0.28 for the inner, so
     * leggings sit just inside chest clothing where the two overlap.
     */
    public static final float OUTER = 0.32f;
    public static final float INNER = 0.28f;

    public static final ModelLayerLocation OUTER_LAYER =
        new ModelLayerLocation(new ResourceLocation(
                "quavovia", "clothing"), "outer");
    public static final ModelLayerLocation INNER_LAYER =
        new ModelLayerLocation(new ResourceLocation(
                "quavovia", "clothing"), "inner");

    private ClothingModels() { }

    private static HumanoidModel<LivingEntity> outer;
    private static HumanoidModel<LivingEntity> inner;

    public static void registerLayers(
            EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(OUTER_LAYER,
                () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(
                        new CubeDeformation(OUTER), 0.0f), 64, 32));
        event.registerLayerDefinition(INNER_LAYER,
                () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(
                        new CubeDeformation(INNER), 0.0f), 64, 32));
    }

    /** Lazily-bound shared model for an equipment slot. */
    public static HumanoidModel<LivingEntity> model(EquipmentSlot slot) {
        // Only outer is null-checked; both fields are set together right after it, so inner is
        // non-null whenever outer is.
        if (outer == null) {
            EntityModelSet set = Minecraft.m_91087_()
                    .m_167973_();
            outer = new HumanoidModel<>(set.m_171103_(OUTER_LAYER));
            inner = new HumanoidModel<>(set.m_171103_(INNER_LAYER));
        }
        // LEGS gets the inner shell; HEAD, CHEST, FEET and any other slot get the outer one.
        return slot == EquipmentSlot.LEGS ? inner : outer;
    }

    public static final IClientItemExtensions EXTENSIONS =
        new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity entity, ItemStack stack,
                    EquipmentSlot slot,
                    HumanoidModel<?> original) {
                return model(slot);
            }
        };
}
