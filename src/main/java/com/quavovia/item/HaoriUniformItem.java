/*
 * Defines a chestplate of the HAORI_UNIFORM material whose design is stored as two int tags on the
 * stack. setDesign writes the tags, and design reads them back, wrapping them into range.
 * getArmorTexture and the tooltip both build from design's result, choosing a texture path and
 * localized pattern and color names. A stack without the pattern tag counts as blank: it gets no
 * custom texture and no design line.
 */
package com.quavovia.item;

import com.quavovia.client.ClothingModels;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * The customizable haori uniform top. Pattern (7) and color (8) are stored in the
 * stack's tag; {@link #getArmorTexture} picks the matching texture variant.
 */
public class HaoriUniformItem extends ArmorItem {

    /**
     * Valid pattern ids are 0–6 and color ids 0–7; HaoriLogic.craft rejects anything outside
     * these.
     */
    public static final int PATTERNS = 7;
    public static final int COLORS = 8;

    public HaoriUniformItem(Item.Properties props) {
        super(ModArmorMaterials.HAORI_UNIFORM, ArmorItem.Type.CHESTPLATE, props);
    }

    /**
     * Stores the values unchecked; design() wraps any out-of-range value on read.
     */
    public static void setDesign(ItemStack stack, int pattern, int color) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("HaoriPattern", pattern);
        tag.m_128405_("HaoriColor", color);
    }

    /** [pattern, color], or null for an unassigned (blank) stack. */
    @Nullable
    public static int[] design(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Only the pattern key decides blankness; a stack with a color but no pattern is still
        // blank.
        if (tag == null || !tag.m_128441_("HaoriPattern")) return null;
        // floorMod keeps both values in range even if negative, e.g. pattern -1 becomes 6 and
        // color 9 becomes 1.
        return new int[]{
                Math.floorMod(tag.m_128451_("HaoriPattern"), PATTERNS),
                Math.floorMod(tag.m_128451_("HaoriColor"), COLORS)};
    }

    @Override
    public @Nullable String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        int[] d = design(stack);
        // A blank stack, or any call with a non-null type, gets null from this method.
        if (d == null || type != null) return null;
        // E.g. pattern 2, color 5 gives "quavovia:textures/models/armor/haori_p2_c5.png", so one
        // texture file must exist for each of the 56 combinations.
        return "quavovia:textures/models/armor/haori_p" + d[0] + "_c" + d[1] + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ClothingModels.EXTENSIONS);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        int[] d = design(stack);
        if (d != null) {
            // Builds e.g. the pattern.3 name, then " · ", then the color.1 name, all gray.
            tip.add(Component.m_237115_("haori.quavovia.pattern." + d[0])
                    .m_130946_(" \u00b7 ").m_7220_(Component.m_237115_("haori.quavovia.color." + d[1]))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
