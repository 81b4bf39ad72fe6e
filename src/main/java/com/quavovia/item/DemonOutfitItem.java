/*
 * A piece of one DemonOutfit. It is built as a DemonArmorItem of the given type and records its
 * owner, which it uses for texture paths and tooltip text. It swaps DemonArmorItem's client
 * extensions for ClothingModels.EXTENSIONS, and DemonOutfit.worn counts pieces by comparing this
 * owner field.
 */
package com.quavovia.item;

import com.quavovia.client.ClothingModels;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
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
  * One piece (head/top/pants/feet) of a demon outfit. */
public class DemonOutfitItem extends DemonArmorItem {

    /** Which outfit this piece belongs to (drives tooltip and texture). */
    public final DemonOutfit owner;

    public DemonOutfitItem(DemonOutfit owner, ArmorItem.Type type, Item.Properties props) {
        super(type, props);
        this.owner = owner;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ClothingModels.EXTENSIONS);
    }

    @Override
    @Nullable
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                  String type) {
        // Legs use layer 2 and every other slot uses layer 1. For example, RUI legs give
        // quavovia:textures/models/armor/outfit_rui_layer_2.png.
        return "quavovia:textures/models/armor/"
                + "outfit_" + owner.id + "_layer_"
                + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png";
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
        // Outfits without a blood art use the outfit_claws key in place of an art name. The
        // outfit_set line is filled with the outfit's own name key and this part, and a fixed gray
        // bonus line follows it.
        Component what = owner.art != null
                ? Component.m_237115_(owner.art.translationKey())
                : Component.m_237115_("tooltip.quavovia.outfit_claws");
        tip.add(Component.m_237110_("tooltip.quavovia.outfit_set",
                Component.m_237115_("outfit.quavovia." + owner.id), what)
                .m_130940_(ChatFormatting.DARK_RED));
        tip.add(Component.m_237115_("tooltip.quavovia.outfit_bonus")
                .m_130940_(ChatFormatting.GRAY));
    }
}
