/*
 * Armor item that keeps ArmorItem's handling of its material, type and properties and only
 * supplies ClothingModels.EXTENSIONS as its client extensions.
 */
package com.quavovia.item;

import com.quavovia.client.ClothingModels;

import java.util.function.Consumer;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** 
  * Wearable clothing item rendered by ClothingModels. */
public class ClothingItem extends ArmorItem {

    public ClothingItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties props) {
        super(material, type, props);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Every ClothingItem hands over the same static EXTENSIONS object.
        consumer.accept(ClothingModels.EXTENSIONS);
    }
}
