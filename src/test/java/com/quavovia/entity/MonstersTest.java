package com.quavovia.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.boss.MoreBosses;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F4: the demon mob, Nezuko, the shadow wolf, the crystal child and the slayer NPCs: their targets and forms. */
class MonstersTest {

    @AfterEach
    void clearMobs() {
        StandInLauncher.player().m_21219_();
        ServerLevel level = StandInLauncher.server().m_129783_();
        for (Entity e : new ArrayList<Entity>((java.util.Collection<Entity>) level.m_8583_())) {
            if (e instanceof Mob) e.m_146870_();
        }
    }

    /** A night-time slayer (or the given command's character) at the origin, with nothing around. */
    private static ServerPlayer player(String command) {
        clearAll();
        ServerPlayer p = StandInLauncher.player();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 4));
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine(command);
        StandInLauncher.openScreen(null);
        p.m_284548_().m_8615_(18000);
        p.m_150109_().m_6211_();
        p.m_21153_(p.m_21233_());
        p.m_6021_(0.5, 69, 0.5);
        return p;
    }

    private static void clearAll() {
        new MonstersTest().clearMobs();
    }

    private static <T extends Mob> T add(EntityType<T> type, double x, double z) {
        ServerPlayer p = StandInLauncher.player();
        T mob = type.m_20615_(p.m_284548_());
        mob.m_7678_(x, 69, z, 0f, 0f);
        mob.m_6518_(p.m_284548_(), p.m_284548_().m_6436_(mob.m_20183_()), MobSpawnType.EVENT, null, null);
        p.m_284548_().m_7967_(mob);
        return mob;
    }

    /** F4: a demon hunts a human slayer but leaves a demon player alone. */
    @Test
    void demonHuntsHumansNotDemonPlayers() {
        ServerPlayer p = player("/krds family kamado water");
        DemonEntity d = add(ModEntities.DEMON.get(), 0.5, 5.5);
        for (int i = 0; i < 100 && d.m_5448_() == null; i++) StandInLauncher.tick(1);
        assertEquals(p, d.m_5448_());
        player("/krds demon");
        DemonEntity calm = add(ModEntities.DEMON.get(), 0.5, 5.5);
        StandInLauncher.tick(100);
        assertNotEquals(p, calm.m_5448_());
    }

    /** F4: ordinary blows leave a demon at one health; a nichirin blade finishes it. */
    @Test
    void demonDiesOnlyToNichirin() {
        ServerPlayer p = player("/krds family kamado water");
        DemonEntity d = add(ModEntities.DEMON.get(), 0.5, 2.5);
        d.m_6469_(p.m_269291_().m_269075_(p), 500f);
        assertTrue(d.m_6084_());
        assertTrue(d.m_21223_() >= 1f);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        d.f_19802_ = 0;
        d.m_6469_(p.m_269291_().m_269075_(p), 500f);
        assertFalse(d.m_6084_());
    }

    /** F4: Nezuko hunts demons (never the player) and awakens below half health. */
    @Test
    void nezukoHuntsDemonsAndAwakens() {
        ServerPlayer p = player("/krds family kamado water");
        NezukoEntity n = add(ModEntities.NEZUKO.get(), 0.5, 3.5);
        StandInLauncher.tick(40);
        assertNotEquals(p, n.m_5448_());
        DemonEntity d = add(ModEntities.DEMON.get(), 0.5, 7.5);
        StandInLauncher.tick(100);
        assertTrue(n.m_5448_() == d || !d.m_6084_(), "Nezuko left the demon alone");
        n.m_21153_(n.m_21233_() * 0.4f);
        StandInLauncher.tick(20);
        assertTrue(n.isAwakened());
    }

    /** F4: Hairo's shadow wolves go for his target and fade once he is gone. */
    @Test
    void shadowWolvesHuntForTheirMaster() {
        ServerPlayer p = player("/krds family kamado water");
        MoreBosses.Hairo h = add(ModEntities.HAIRO.get(), 0.5, 6.5);
        h.m_6710_(p);
        h.performAttack(1, p);
        StandInLauncher.tick(1);
        List<ShadowWolfEntity> wolves = p.m_284548_().m_45976_(ShadowWolfEntity.class, h.m_20191_().m_82400_(24));
        assertEquals(3, wolves.size());
        assertTrue(wolves.stream().allMatch(w -> w.isMaster(h) && w.m_5448_() == p));
        h.m_146870_();
        StandInLauncher.tick(45);
        assertTrue(wolves.stream().noneMatch(Entity::m_6084_));
    }

    /** F4: a crystal child casts ice on what its demon owner fights, and shatters in the sun. */
    @Test
    void crystalChildFreezesWhatItsOwnerFights() {
        ServerPlayer p = player("/krds demon ice");
        SlayerNpcEntity foe = add(ModEntities.SLAYER_ROOKIE.get(), 0.5, 4.5);
        CrystalChildEntity c = add(ModEntities.CRYSTAL_CHILD.get(), 2.5, 0.5);
        c.bind(p, 4f, 600);
        foe.m_6469_(p.m_269291_().m_269075_(p), 1f);
        StandInLauncher.tick(40);
        assertTrue(foe.m_21023_(MobEffects.f_19597_));
        assertTrue(foe.m_146888_() > 0);
        p.m_284548_().m_8615_(6000);
        StandInLauncher.tick(2);
        assertFalse(c.m_6084_());
    }

    /** F4: a veteran slayer NPC, rolled a breathing with forms, hunts down a demon and leaves the player alone. */
    @Test
    void slayerNpcHuntsDemons() {
        ServerPlayer p = player("/krds family kamado water");
        SlayerNpcEntity npc = add(ModEntities.SLAYER_VETERAN.get(), 0.5, 10.5);
        DemonEntity d = add(ModEntities.DEMON.get(), 0.5, 14.5);
        assertTrue(npc.usableFormCount() > 0, "no breathing rolled");
        StandInLauncher.tick(200);
        assertFalse(d.m_6084_(), "the demon outlived the slayer");
        assertNotEquals(p, npc.m_5448_());
    }
}
