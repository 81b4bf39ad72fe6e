/*
 * Declares deferred registers for mob effects and potions in the quavovia namespace, then queues
 * two effects and one potion on them. The potion's supplier reads WISTERIA_POISON.get(), so it
 * depends on the effect registry being filled before the potion registry.
 */
package com.quavovia.registry;

import com.quavovia.effect.CrackEffect;
import com.quavovia.effect.WisteriaPoisonEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "quavovia");
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(ForgeRegistries.POTIONS, "quavovia");

    public static final RegistryObject<MobEffect> WISTERIA_POISON = EFFECTS.register(
            "wisteria_poison", WisteriaPoisonEffect::new);
    public static final RegistryObject<MobEffect> CRACK = EFFECTS.register("crack", CrackEffect::new);

    /**
     * The potion shares the id wisteria_poison with the effect without clashing, because the two
     * live in separate registries.
     */
    public static final RegistryObject<Potion> WISTERIA_POTION = POTIONS.register(
            "wisteria_poison",
            () -> new Potion("wisteria_poison",
                    new MobEffectInstance(WISTERIA_POISON.get(), 900)));

    private ModEffects() {}
}
