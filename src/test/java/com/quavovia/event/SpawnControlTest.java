package com.quavovia.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.ModConfig;
import com.quavovia.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** G1: spawn control: natural vanilla monsters off or thinned by the config, wild demons thinned. */
class SpawnControlTest {

    /** The engine's spawn of a new mob of the type: whether the mod let it through. */
    private static boolean spawns(EntityType<? extends Mob> type, MobSpawnType reason) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(
                type.m_20615_(StandInLauncher.server().m_129783_()), reason);
        MinecraftForge.EVENT_BUS.post(event);
        return !event.isSpawnCancelled();
    }

    @BeforeEach
    void boot() {
        StandInLauncher.boot(); // the config is loaded at the mod's start
    }

    @AfterEach
    void restoreConfig() {
        ModConfig.VANILLA_MONSTERS.set(true);
        ModConfig.VANILLA_MONSTER_PERCENT.set(100);
        ModConfig.WILD_DEMON.set(100);
    }

    /** G1: with vanilla monsters off, a natural zombie is stopped; a spawner's zombie, a villager and a demon are not. */
    @Test
    void vanillaMonstersOffStopsNaturalZombiesOnly() {
        assertTrue(spawns(EntityType.f_20501_, MobSpawnType.NATURAL));
        ModConfig.VANILLA_MONSTERS.set(false);
        assertFalse(spawns(EntityType.f_20501_, MobSpawnType.NATURAL));
        assertFalse(spawns(EntityType.f_20501_, MobSpawnType.CHUNK_GENERATION));
        assertTrue(spawns(EntityType.f_20501_, MobSpawnType.SPAWNER));
        assertTrue(spawns(EntityType.f_20492_, MobSpawnType.NATURAL));
        assertTrue(spawns(ModEntities.DEMON.get(), MobSpawnType.NATURAL));
    }

    /** G1: the percentages thin natural vanilla monsters and wild demons: 0 stops every one, a structure's demon still comes. */
    @Test
    void percentagesThinNaturalSpawns() {
        ModConfig.VANILLA_MONSTER_PERCENT.set(0);
        assertFalse(spawns(EntityType.f_20501_, MobSpawnType.NATURAL));
        ModConfig.WILD_DEMON.set(0);
        assertFalse(spawns(ModEntities.DEMON.get(), MobSpawnType.NATURAL));
        assertTrue(spawns(ModEntities.DEMON.get(), MobSpawnType.STRUCTURE));
    }
}
