package com.quavovia.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.demon.DemonLogic;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D2: doma fans, demon weapons, clothing, haori and demon outfit armour with its multipliers. */
class DemonGearTest {

    /** The last damage the player took, after every mod rule and before armour. */
    private static float lastHurt;

    @BeforeAll
    static void boot() {
        StandInLauncher.boot();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent e) -> {
            if (e.getEntity() == StandInLauncher.player()) lastHurt = e.getAmount();
        });
    }

    @AfterEach
    void resetCharacter() {
        StandInLauncher.runLine("/krds reset"); // no demon left for the game's heroes to hunt in later tests
    }

    /** Health a villager two blocks ahead loses to one press of the attack key. */
    private static float clawLoss() {
        ServerPlayer p = StandInLauncher.player();
        Villager v = EntityType.f_20492_.m_20615_(p.m_284548_());
        v.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2, 0f, 0f);
        p.m_284548_().m_7967_(v);
        StandInLauncher.tick(11);
        float before = v.m_21223_();
        StandInLauncher.attack(v);
        StandInLauncher.tick(1);
        float lost = before - v.m_21223_();
        v.m_146870_();
        return lost;
    }

    /** D2: using the doma fans opens them, using again closes them, and putting them away closes them. */
    @Test
    void domaFansOpenAndClose() {
        ServerPlayer p = FreshPlayer.fresh("/krds demon ice");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DOMA_FANS.get()));
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        assertTrue(DomaFanItem.isOpen(p.m_21205_()));
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        assertFalse(DomaFanItem.isOpen(p.m_21205_()));
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        ItemStack fans = p.m_21205_();
        p.m_150109_().f_35977_ = 1;
        StandInLauncher.tick(1);
        assertFalse(DomaFanItem.isOpen(fans));
    }

    /** D2: a demon weapon adds 60% of its damage to a demon's claw, and wearing a whole outfit multiplies it by 1.5. */
    @Test
    void demonWeaponAndOutfitRaiseClawDamage() {
        ServerPlayer p = FreshPlayer.fresh("/krds demon");
        float base = DemonLogic.baseDamage(ModCapabilities.get(p).resolve().orElseThrow()) * 0.8f;
        assertEquals(base, clawLoss(), 1e-3);
        SwordItem sickle = (SwordItem) ModItems.BLOOD_SICKLE.get();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(sickle));
        float armed = base + sickle.m_43299_() * 0.6f;
        assertEquals(armed, clawLoss(), 1e-3);
        for (EquipmentSlot slot : DemonOutfit.SLOTS) {
            p.m_8061_(slot, new ItemStack(ModItems.outfit(DemonOutfit.KAMANUE, slot)));
        }
        assertEquals(armed * 1.5f, clawLoss(), 1e-3);
    }

    /** D2: an outfit boosts only its own blood art; a partial set gives 10% a piece. */
    @Test
    void outfitMultiplierFollowsArtAndPieces() {
        ServerPlayer p = FreshPlayer.fresh("/krds demon destructive");
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.HEAD)));
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.CHEST)));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.outfit(DemonOutfit.DOMA, EquipmentSlot.LEGS)));
        assertEquals(1.2f, DemonOutfit.artMultiplier(p, com.quavovia.demon.BloodArt.DESTRUCTIVE), 1e-5);
        assertEquals(1.1f, DemonOutfit.artMultiplier(p, com.quavovia.demon.BloodArt.ICE), 1e-5);
        assertEquals(1f, DemonOutfit.basicMultiplier(p), 1e-5);
        for (EquipmentSlot slot : DemonOutfit.SLOTS) p.m_8061_(slot, ItemStack.f_41583_);
    }

    /** D2: a slayer in the uniform set (haori top, pants, boots) takes a fifth less from demons, and the clothes give armour. */
    @Test
    void uniformSetSoftensDemonHits() {
        ServerPlayer p = FreshPlayer.fresh("/krds family kamado water");
        var demon = ModEntities.DEMON.get().m_20615_(p.m_284548_());
        demon.m_7678_(p.m_20185_() + 30, p.m_20186_(), p.m_20189_(), 0f, 0f);
        p.m_6469_(p.m_269291_().m_269333_(demon), 5f);
        float bare = lastHurt;
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.HAORI_UNIFORM_TOP.get()));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.UNIFORM_PANTS.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.UNIFORM_BOOTS.get()));
        StandInLauncher.tick(11);
        assertEquals(7 + 4 + 2, p.m_21230_());
        p.m_6469_(p.m_269291_().m_269333_(demon), 5f);
        assertEquals(bare * 0.8f, lastHurt, 1e-4);
        for (EquipmentSlot slot : DemonOutfit.SLOTS) p.m_8061_(slot, ItemStack.f_41583_);
        StandInLauncher.tick(1);
    }
}
