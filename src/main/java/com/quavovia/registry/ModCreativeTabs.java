/*
 * Registers a single creative-mode tab, MAIN, in the "quavovia" namespace through the TABS
 * deferred register. Its title comes from the "itemGroup.quavovia" translation key, and its icon
 * is a nichirin sword stack. Its contents come from a lambda that passes mod items, generated
 * outfit pieces and wisteria potion stacks to the output in a fixed sequence. Because the contents
 * lambda reads ModItems and ModEffects registry objects, building the tab depends on those
 * registries having already been filled.
 */
package com.quavovia.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * A static holder only; the private constructor at the end stops anyone from making an instance.
 */
public final class ModCreativeTabs {
    /**
     * The tab exists in the game only once this deferred register has been attached to the mod
     * event bus; declaring MAIN alone does not register it.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "quavovia");

    /**
     * Registered as "main" in the "quavovia" namespace. Everything inside the builder lambdas
     * runs later, after the registry objects have been filled.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.quavovia"))
                    .m_257737_(() -> new ItemStack(ModItems.NICHIRIN_SWORD.get()))
                    .m_257501_((params, out) -> {
                        // Entries appear in the tab in the order they are passed to out. A
                        // registry object that was never registered throws from get() here, when
                        // the tab contents are built, rather than when this class loads.
                        out.m_246326_(ModItems.NICHIRIN_SWORD.get());
                        out.m_246326_(ModItems.GOURD.get());
                        out.m_246326_(ModItems.UNIFORM_TOP.get());
                        out.m_246326_(ModItems.UNIFORM_PANTS.get());
                        out.m_246326_(ModItems.UNIFORM_BOOTS.get());

                        // Haori pieces, then food.
                        out.m_246326_(ModItems.HAORI.get());
                        // Placed straight after HAORI so the two haori items sit together before
                        // the food.
                        out.m_246326_(ModItems.HAORI_UNIFORM_TOP.get());

                        out.m_246326_(ModItems.BENTO.get());
                        out.m_246326_(ModItems.UDON.get());

                        // Tailoring table.
                        out.m_246326_(ModItems.TAILORING_TABLE.get());
                        // Demon Forge and demon weapons.
                        out.m_246326_(ModItems.DEMON_FORGE.get());
                        // The demon weapons follow the forge, so its products are grouped next to
                        // it.
                        out.m_246326_(ModItems.DEMON_CLAWS.get());
                        out.m_246326_(ModItems.BLOOD_SICKLE.get());
                        out.m_246326_(ModItems.BONE_CLEAVER.get());
                        out.m_246326_(ModItems.SICKLE.get());
                        out.m_246326_(ModItems.KAIGAKU_SWORD.get());
                        out.m_246326_(ModItems.DOMA_FANS.get());
                        out.m_246326_(ModItems.KOKUSHIBO_SWORD.get());

                        // Demon armour, then every outfit piece per slot.
                        out.m_246326_(ModItems.DEMON_HELMET.get());
                        // The four demon armour pieces go head to feet, the same order the outfit
                        // loop uses below.
                        out.m_246326_(ModItems.DEMON_CHESTPLATE.get());
                        out.m_246326_(ModItems.DEMON_LEGGINGS.get());
                        out.m_246326_(ModItems.DEMON_BOOTS.get());
                        // Walks every DemonOutfit constant in declaration order. For N outfits
                        // this adds 4N entries; for example, 3 outfits give 12 stacks ordered
                        // head, chest, legs, feet for each outfit in turn.
                        for (com.quavovia.item.DemonOutfit o
                                : com.quavovia.item.DemonOutfit.values()) {
                            // A fresh four-slot array is built on each outer pass. It leaves out
                            // the hand slots, so only wearable pieces are added.
                            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[] {
                                    net.minecraft.world.entity.EquipmentSlot.HEAD,
                                    net.minecraft.world.entity.EquipmentSlot.CHEST,
                                    net.minecraft.world.entity.EquipmentSlot.LEGS,
                                    net.minecraft.world.entity.EquipmentSlot.FEET }) {
                                // Items come from ModItems.outfit rather than a registry object,
                                // so whatever it returns for each outfit and slot pair is added as
                                // it is.
                                out.m_246326_(ModItems.outfit(o, slot));
                            }
                        }

                        // Wisteria, and its potion in drinkable, splash and lingering forms.
                        out.m_246326_(ModItems.WISTERIA.get());
                        // The three vanilla items are the bases the wisteria potion is applied to,
                        // giving three stacks that carry the same potion.
                        for (net.minecraft.world.item.Item potion : new net.minecraft.world.item.Item[] {
                                net.minecraft.world.item.Items.f_42589_, net.minecraft.world.item.Items.f_42736_,
                                net.minecraft.world.item.Items.f_42739_ }) {
                            // A new stack is built and the potion is written onto it. The stack
                            // overload of out is used because the potion lives on the stack, not
                            // on the item type.
                            out.m_246342_(net.minecraft.world.item.alchemy.PotionUtils.m_43549_(
                                    new net.minecraft.world.item.ItemStack(potion), ModEffects.WISTERIA_POTION.get()));
                        }

                        // The ore blocks come first, followed by their raw, smelted and crystal
                        // forms.
                        out.m_246326_(ModItems.SCARLET_IRON_ORE.get());
                        out.m_246326_(ModItems.SCARLET_ORE.get());
                        out.m_246326_(ModItems.RAW_SCARLET_IRON.get());
                        out.m_246326_(ModItems.SCARLET_IRON_INGOT.get());
                        out.m_246326_(ModItems.SCARLET_CRYSTAL.get());
                        // The two consumables are listed after the scarlet materials and before
                        // the blood items.
                        out.m_246326_(ModItems.RECOVERY_POTION.get());
                        out.m_246326_(ModItems.STAT_RESET_SERUM.get());
                        // Blood items and the biwa.
                        out.m_246326_(ModItems.HUMAN_BLOOD.get());
                        // Rich blood follows plain human blood, then the biwa closes this group.
                        out.m_246326_(ModItems.RICH_BLOOD.get());
                        out.m_246326_(ModItems.BIWA.get());

                        // Selection Altar — the Final Selection trial hub.
                        out.m_246326_(ModItems.SELECTION_ALTAR.get());

                        // Spawn eggs.
                        out.m_246326_(ModItems.DEMON_SPAWN_EGG.get());
                        // The slayer spawn eggs run from rookie to veteran before the named main
                        // characters.
                        out.m_246326_(ModItems.SLAYER_ROOKIE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SLAYER_FEMALE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.THUG_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SAMURAI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SLAYER_BREATHER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SLAYER_VETERAN_SPAWN_EGG.get());
                        out.m_246326_(ModItems.TANJIRO_WATER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.TANJIRO_SUN_SPAWN_EGG.get());
                        out.m_246326_(ModItems.ZENITSU_SPAWN_EGG.get());
                        out.m_246326_(ModItems.ZENITSU_GOD_SPAWN_EGG.get());
                        out.m_246326_(ModItems.INOSUKE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.KANAO_SPAWN_EGG.get());

                        // Hashira (named demon-slayer pillars).
                        out.m_246326_(ModItems.GIYU_SPAWN_EGG.get());
                        // The remaining Hashira eggs follow Giyu, keeping all the pillars in one
                        // block.
                        out.m_246326_(ModItems.RENGOKU_SPAWN_EGG.get());
                        out.m_246326_(ModItems.MITSURI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SHINOBU_SPAWN_EGG.get());
                        out.m_246326_(ModItems.OBANAI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.TENGEN_SPAWN_EGG.get());
                        out.m_246326_(ModItems.MUICHIRO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.GYOMEI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SANEMI_SPAWN_EGG.get());

                        // Twelve Kizuki and Muzan.
                        out.m_246326_(ModItems.NAKIME_SPAWN_EGG.get());
                        // The demon eggs continue after Nakime, with Muzan last in this block.
                        out.m_246326_(ModItems.KAMANUE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.RUI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.MUKAGO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.WAKURABA_SPAWN_EGG.get());
                        out.m_246326_(ModItems.ROKURO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.ENMU_SPAWN_EGG.get());
                        out.m_246326_(ModItems.DAKI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.GYUTARO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.GYOKKO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.HANTENGU_SPAWN_EGG.get());
                        out.m_246326_(ModItems.AKAZA_SPAWN_EGG.get());
                        out.m_246326_(ModItems.DOMA_SPAWN_EGG.get());
                        out.m_246326_(ModItems.KOKUSHIBO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.MUZAN_SPAWN_EGG.get());
                        // Other demon bosses & named characters.
                        out.m_246326_(ModItems.KAIGAKU_SPAWN_EGG.get());
                        // The other named demons and bosses follow the Kizuki block. The hand
                        // demon egg comes last.
                        out.m_246326_(ModItems.HAIRO_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SLASHER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.KYOGAI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SPIDER_MOTHER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SPIDER_FATHER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SPIDER_SON_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SPIDER_SISTER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.SUSAMARU_SPAWN_EGG.get());
                        out.m_246326_(ModItems.YAHABA_SPAWN_EGG.get());
                        out.m_246326_(ModItems.HAND_DEMON_SPAWN_EGG.get());

                        // Named supporting / side characters.
                        out.m_246326_(ModItems.NEZUKO_SPAWN_EGG.get());
                        // The supporting characters' eggs end the list, so the tab finishes with
                        // non-hostile characters.
                        out.m_246326_(ModItems.SMITH_SPAWN_EGG.get());
                        out.m_246326_(ModItems.NURSE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.UBUYASHIKI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.UROKODAKI_SPAWN_EGG.get());
                        out.m_246326_(ModItems.JIGORO_SPAWN_EGG.get());
                    })
                    .m_257652_());

    /**
     * Keeps the class uninstantiable; all of its state lives in the two static fields.
     */
    private ModCreativeTabs() {}
}
