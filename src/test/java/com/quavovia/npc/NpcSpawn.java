package com.quavovia.npc;

import com.quavovia.boss.BossEntity;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;

/** Test set-up for the NPC, quest and structure jobs: a fresh character at home, an NPC beside it. */
public final class NpcSpawn {
    private NpcSpawn() {
    }

    /**
     * The player back at the overworld spawn, reset and healed, with the given /krds set-up lines run, empty hands and
     * no screen. The night's random visitors (a roaming demon, a hero, Nezuko) leave first, so they don't cut down the
     * player or draw off the mobs a test spawns.
     */
    public static ServerPlayer fresh(String... lines) {
        sendVisitorsAway();
        StandInLauncher.runLine("/krds home");
        sendVisitorsAway();
        StandInLauncher.runLine("/krds reset");
        for (String line : lines) StandInLauncher.runLine(line);
        ServerPlayer p = StandInLauncher.player();
        p.m_150109_().m_6211_();
        p.m_21153_(p.m_21233_());
        StandInLauncher.tick(1);
        StandInLauncher.openScreen(null);
        StandInLauncher.told();
        return p;
    }

    public static void sendVisitorsAway() {
        ServerPlayer p = StandInLauncher.player();
        p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(160),
                e -> e instanceof BossEntity || e instanceof HeroSlayerEntity || e instanceof NezukoEntity)
                .forEach(Entity::m_146870_);
    }

    /** The entity spawned two blocks east of the player. */
    public static <T extends Entity> T near(EntityType<T> type) {
        ServerPlayer p = StandInLauncher.player();
        T e = type.m_20615_(p.m_284548_());
        e.m_7678_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_(), 0f, 0f);
        p.m_284548_().m_7967_(e);
        return e;
    }

    /** The player strikes the entity down. */
    public static void kill(LivingEntity victim) {
        ServerPlayer p = StandInLauncher.player();
        victim.m_6469_(p.m_269291_().m_269075_(p), 10000f);
    }

    /** A nichirin sword in the player's hand: only such a blade slays a demon. */
    public static void holdNichirin() {
        StandInLauncher.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
    }

    /** The player, nichirin sword in hand, kills n demons spawned beside it. */
    public static void killDemons(int n) {
        holdNichirin();
        for (int i = 0; i < n; i++) kill(near(ModEntities.DEMON.get()));
    }

    /** A fresh player joins the Corps through the faction screen: a slayer with no family or style. */
    public static ServerPlayer freshRecruit() {
        ServerPlayer p = fresh();
        StandInLauncher.tick(1);
        StandInLauncher.pressButton("Demon Slayer");
        StandInLauncher.pressButton("Join the Corps");
        StandInLauncher.tick(1);
        StandInLauncher.told();
        return p;
    }
}
