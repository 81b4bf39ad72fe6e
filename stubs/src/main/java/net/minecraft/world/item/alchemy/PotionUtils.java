// Plain stand-in for net.minecraft.world.item.alchemy.PotionUtils, written for this project.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Potion data in a stack's tag, under "Potion", by id. */
public class PotionUtils {
    /** setPotion */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", id(potion));
        return stack;
    }

    /** getPotion: the potion the stack's tag names, or the empty potion. */
    public static Potion m_43579_(ItemStack stack) {
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Potion")) {
            return Potions.f_43598_;
        }
        String id = stack.m_41783_().m_128461_("Potion");
        for (Potion potion : Potions.VANILLA) {
            if (id.equals(id(potion))) {
                return potion;
            }
        }
        Potion potion = ForgeRegistries.POTIONS.getValue(new ResourceLocation(id));
        return potion == null ? Potions.f_43598_ : potion;
    }

    private static String id(Potion potion) {
        if (Potions.VANILLA.contains(potion)) {
            return "minecraft:" + potion.name();
        }
        return String.valueOf(ForgeRegistries.POTIONS.getKey(potion));
    }
}
