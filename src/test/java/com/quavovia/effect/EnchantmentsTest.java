package com.quavovia.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ModKeys;
import com.quavovia.form.Forms;
import com.quavovia.item.FreshPlayer;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D6: the eight enchantments and vitality's health bonus. */
class EnchantmentsTest {

    /** The damage the watched entity last took after every mod rule (before armour). */
    private static float lastHurt;
    private static LivingEntity watched;
    private LivingEntity other;

    @BeforeAll
    static void boot() {
        StandInLauncher.boot();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent e) -> {
            if (e.getEntity() == watched) lastHurt = e.getAmount();
        });
    }

    private static ItemStack enchanted(RegistryObject<Item> item, RegistryObject<Enchantment> ench, int level) {
        ItemStack s = new ItemStack(item.get());
        s.m_41663_(ench.get(), level);
        return s;
    }

    private <T extends LivingEntity> T spawn(EntityType<T> type) {
        ServerPlayer p = StandInLauncher.player();
        T e = type.m_20615_(p.m_284548_());
        e.m_7678_(p.m_20185_() + 6, p.m_20186_(), p.m_20189_(), 0f, 0f);
        p.m_284548_().m_7967_(e);
        other = e;
        return e;
    }

    @AfterEach
    void cleanUp() {
        if (other != null) other.m_146870_();
        ServerPlayer p = StandInLauncher.player();
        for (EquipmentSlot s : EquipmentSlot.values()) p.m_8061_(s, ItemStack.f_41583_);
        StandInLauncher.tick(1);
        p.m_21153_(p.m_21233_());
        StandInLauncher.runLine("/krds reset"); // no demon left for the game's heroes to hunt in later tests
    }

    /** D6: armour with Vitality III worn in its slot adds 6 max health; taken off, it is gone. */
    @Test
    void vitalityRaisesMaxHealthWhileWorn() {
        ServerPlayer p = FreshPlayer.fresh();
        float before = p.m_21233_();
        p.m_8061_(EquipmentSlot.CHEST, enchanted(ModItems.UNIFORM_TOP, ModEnchantments.VITALITY, 3));
        StandInLauncher.tick(1);
        assertEquals(before + 6f, p.m_21233_(), 1e-4);
        p.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        StandInLauncher.tick(1);
        assertEquals(before, p.m_21233_(), 1e-4);
    }

    /** D6: Demon Slaying adds 1.5 a level against demons; Steel Skin on the demon takes 6% a level off nichirin hits. */
    @Test
    void demonSlayingAndSteelSkin() {
        ServerPlayer p = FreshPlayer.fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, enchanted(ModItems.NICHIRIN_SWORD, ModEnchantments.DEMON_SLAYING, 2));
        LivingEntity demon = spawn(ModEntities.DEMON.get());
        demon.m_21051_(Attributes.f_22276_).m_22100_(500);
        demon.m_21153_(500); // a demon's health never drops below 1 to a blow: room for both
        watched = demon;
        demon.m_6469_(p.m_269291_().m_269075_(p), 10f);
        assertEquals(13f, lastHurt, 1e-4);
        demon.m_8061_(EquipmentSlot.CHEST, enchanted(ModItems.DEMON_CHESTPLATE, ModEnchantments.STEEL_SKIN, 2));
        demon.f_19802_ = 0; // the next blow lands in full
        demon.m_6469_(p.m_269291_().m_269075_(p), 10f);
        assertEquals(13f * 0.88f, lastHurt, 1e-4);
    }

    /** D6: Toughness on worn armour takes 4% a level off hits from demons. */
    @Test
    void toughnessSoftensDemonHits() {
        ServerPlayer p = FreshPlayer.fresh();
        p.m_8061_(EquipmentSlot.CHEST, enchanted(ModItems.UNIFORM_TOP, ModEnchantments.TOUGHNESS, 4));
        LivingEntity demon = spawn(ModEntities.DEMON.get());
        watched = p;
        p.m_6469_(p.m_269291_().m_269333_(demon), 10f);
        assertEquals(10f * 0.84f, lastHurt, 1e-4);
    }

    /** D6: a demon's weapon with Vampirism heals its blood 3 a level; Venom poisons a human target. */
    @Test
    void vampirismAndVenomOnDemonWeapons() {
        ServerPlayer p = FreshPlayer.fresh("/krds demon");
        ItemStack sickle = enchanted(ModItems.BLOOD_SICKLE, ModEnchantments.VAMPIRISM, 2);
        sickle.m_41663_(ModEnchantments.VENOM.get(), 3);
        p.m_21008_(InteractionHand.MAIN_HAND, sickle);
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        d.setBreath(10);
        LivingEntity villager = spawn(EntityType.f_20492_);
        villager.m_6469_(p.m_269291_().m_269075_(p), 2f);
        assertEquals(16f, d.breath(), 1e-4);
        assertEquals(1, villager.m_21124_(MobEffects.f_19614_).m_19564_());
        assertEquals(100, villager.m_21124_(MobEffects.f_19614_).m_19557_());
    }

    /** D6: Frenzy summed to 6 on demon armour gives Strength II and Speed II below 40% health, not above. */
    @Test
    void frenzyBuffsAtLowHealth() {
        ServerPlayer p = FreshPlayer.fresh("/krds demon");
        p.m_8061_(EquipmentSlot.CHEST, enchanted(ModItems.DEMON_CHESTPLATE, ModEnchantments.FRENZY, 3));
        p.m_8061_(EquipmentSlot.FEET, enchanted(ModItems.DEMON_BOOTS, ModEnchantments.FRENZY, 3));
        StandInLauncher.tick(20);
        assertFalse(p.m_21023_(MobEffects.f_19600_) && p.m_21124_(MobEffects.f_19600_).m_19564_() == 1);
        p.m_21153_(p.m_21233_() * 0.3f);
        StandInLauncher.tick(20);
        assertEquals(1, p.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals(1, p.m_21124_(MobEffects.f_19596_).m_19564_());
    }

    /** D6: Total Concentration III on the blade cuts a form's breath cost by 30%. */
    @Test
    void totalConcentrationCutsBreathCost() {
        ServerPlayer p = FreshPlayer.fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, enchanted(ModItems.NICHIRIN_SWORD, ModEnchantments.TOTAL_CONCENTRATION, 3));
        StandInLauncher.tick(1);
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        float breath = d.breath();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertEquals(breath - Forms.of(d.breathing()).get(0).cost() * 0.7f, d.breath(), 0.01f);
    }
}
