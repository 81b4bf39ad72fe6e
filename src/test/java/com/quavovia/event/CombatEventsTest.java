package com.quavovia.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.entity.DemonEntity;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G1: combat events: kill points by victim, damage rules (red blade, enchantments, rank, uniform), the custom melee. */
class CombatEventsTest {

    private static LivingEntity watched;
    private static float dealt;
    private static Boolean vanillaHitCancelled;

    static {
        // The last word on a hit and on a melee attack, after every other listener.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent e) -> {
            if (e.getEntity() == watched) dealt = e.getAmount();
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, AttackEntityEvent.class,
                e -> vanillaHitCancelled = e.isCanceled());
    }

    /** Removes what a test spawned or dropped around the player (victims, loot, the crow with promotion news). */
    @AfterEach
    void clearAround() {
        ServerPlayer p = StandInLauncher.player();
        p.m_284548_().m_45976_(Entity.class, p.m_20191_().m_82400_(32)).forEach(e -> {
            if (e != p) e.m_146870_();
        });
    }

    private static SlayerData data(ServerPlayer p) {
        return ModCapabilities.get(p).resolve().orElseThrow();
    }

    /** The player at home, reset, with the set-up lines run, empty hands, no effects, hurtable, and no screen. */
    private static ServerPlayer fresh(String... lines) {
        StandInLauncher.runLine("/krds home");
        StandInLauncher.runLine("/krds reset");
        for (String line : lines) StandInLauncher.runLine(line);
        ServerPlayer p = StandInLauncher.player();
        p.m_150109_().m_6211_();
        p.m_21219_();
        p.m_150110_().f_35934_ = false;
        p.m_21153_(p.m_21233_());
        StandInLauncher.openScreen(null);
        return p;
    }

    /** The entity spawned two blocks in front of the player. */
    private static <T extends Entity> T near(EntityType<T> type) {
        ServerPlayer p = StandInLauncher.player();
        T e = type.m_20615_(p.m_284548_());
        e.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2, 0f, 0f);
        p.m_284548_().m_7967_(e);
        return e;
    }

    private static void kill(LivingEntity victim) {
        ServerPlayer p = StandInLauncher.player();
        victim.m_6469_(p.m_269291_().m_269075_(p), 10000f);
    }

    /** What the hurt event leaves of a 10-point hit on the victim; a player is healed after it. */
    private static float hit(LivingEntity victim, DamageSource source) {
        watched = victim;
        dealt = -1;
        victim.f_19802_ = 0;
        victim.m_6469_(source, 10f);
        watched = null;
        if (victim instanceof ServerPlayer) victim.m_21153_(victim.m_21233_());
        return dealt;
    }

    /** G1: a slayer's kills with a blade earn points by victim (demon 1, Lower Moon 15, zombie none) and the client sees them. */
    @Test
    void slayerKillsEarnPointsByVictim() {
        ServerPlayer p = fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        kill(near(ModEntities.DEMON.get()));
        assertEquals(1, data(p).killPoints());
        kill(near(ModEntities.KAMANUE.get()));
        assertEquals(16, data(p).killPoints());
        kill(near(EntityType.f_20501_));
        assertEquals(16, data(p).killPoints());
        assertEquals(16, ClientSlayerState.DATA.killPoints());
    }

    /** G1: an Upper Moon is worth 60 and marks it slain; a player with no side earns nothing. */
    @Test
    void upperMoonMarksSlainAndNoSideEarnsNothing() {
        ServerPlayer p = fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        kill(near(ModEntities.AKAZA.get()));
        assertEquals(60, data(p).killPoints());
        assertTrue(data(p).upperMoonSlain());

        p = fresh();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        LivingEntity demon = near(ModEntities.DEMON.get());
        kill(demon);
        assertTrue(demon.m_21224_());
        assertEquals(0, data(p).killPoints());
    }

    /** G1: a demon player's kill feeds it instead of earning slayer points, and a villager drops Human Blood. */
    @Test
    void demonPlayerKillFeedsAndDropsBlood() {
        ServerPlayer p = fresh("/krds demon");
        LivingEntity villager = near(EntityType.f_20492_);
        kill(villager);
        assertEquals(3, data(p).killPoints());
        assertTrue(p.m_284548_().m_45976_(ItemEntity.class, villager.m_20191_().m_82400_(2)).stream()
                .anyMatch(i -> i.m_32055_().m_150930_(ModItems.HUMAN_BLOOD.get())), "no Human Blood dropped");
        fresh();
    }

    /** G1: a grade 4 blade below 10 health hits 1.5 times and stops a demon's regeneration; Demon Slaying adds 1.5 a level on demons. */
    @Test
    void redBladeAndDemonSlayingRaiseDamage() {
        ServerPlayer p = fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        StandInLauncher.runLine("/krds grade 4");
        DamageSource byPlayer = p.m_269291_().m_269075_(p);
        assertEquals(10f, hit(near(ModEntities.DEMON.get()), byPlayer), 0.01f);

        p.m_21153_(8f);
        DemonEntity demon = near(ModEntities.DEMON.get());
        assertEquals(15f, hit(demon, byPlayer), 0.01f);
        assertEquals(CombatEvents.RED_BLADE_NO_REGEN, demon.noRegenTicks());

        p.m_21153_(p.m_21233_());
        p.m_21205_().m_41663_(ModEnchantments.DEMON_SLAYING.get(), 2);
        assertEquals(13f, hit(near(ModEntities.DEMON.get()), byPlayer), 0.01f);
        assertEquals(10f, hit(near(EntityType.f_20501_), byPlayer), 0.01f);
        fresh();
    }

    /** G1: a slayer's rank lessens the hits it takes; a full uniform lessens demons' hits only. */
    @Test
    void rankAndUniformLessenHitsTaken() {
        ServerPlayer p = fresh("/krds family kamado water", "/krds rank hashira");
        Zombie zombie = near(EntityType.f_20501_);
        assertEquals(7.5f, hit(p, p.m_269291_().m_269333_(zombie)), 0.01f);

        p = fresh("/krds family kamado water");
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.UNIFORM_TOP.get()));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.UNIFORM_PANTS.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.UNIFORM_BOOTS.get()));
        assertEquals(10f, hit(p, p.m_269291_().m_269333_(zombie)), 0.01f);
        DemonEntity demon = near(ModEntities.DEMON.get());
        assertEquals(8f, hit(p, p.m_269291_().m_269333_(demon)), 0.01f);
        fresh();
    }

    /** G1: a slayer's attack with a sword is the mod's own slash and the vanilla hit is cancelled; with no side it is not. */
    @Test
    void customMeleeCancelsVanillaHit() {
        ServerPlayer p = fresh("/krds family kamado water");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        StandInLauncher.tick(1);
        Zombie zombie = near(EntityType.f_20501_);
        float before = zombie.m_21223_();
        vanillaHitCancelled = null;
        StandInLauncher.attack(zombie);
        assertTrue(vanillaHitCancelled);
        assertTrue(zombie.m_21223_() < before, "the slash did not land");

        fresh();
        vanillaHitCancelled = null;
        StandInLauncher.attack(near(EntityType.f_20501_));
        assertFalse(vanillaHitCancelled);
    }
}
