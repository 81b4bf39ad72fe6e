package com.quavovia.item;

import com.quavovia.client.DemonArmorModels;

import java.util.function.Consumer;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** 
  * The demon armor set, made of the demon armor material and rendered by DemonArmorModels. */
public class DemonArmorItem extends ArmorItem {

    /**
     * The material is fixed to DEMON_ARMOR, so only the piece type varies. Subclasses may replace
     * the client extensions.
     */
    public DemonArmorItem(ArmorItem.Type type, Item.Properties props) {
        super(ModArmorMaterials.DEMON_ARMOR, type, props);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DemonArmorModels.EXTENSIONS);
    }
}
