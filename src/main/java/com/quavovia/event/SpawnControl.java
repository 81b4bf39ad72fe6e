package com.quavovia.event;

import com.quavovia.ModConfig;
import com.quavovia.entity.DemonEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Controls what spawns naturally in the open world:
 *  • Vanilla hostile mobs are gated by {@link ModConfig#vanillaMonsters()} and the
 *    {@link ModConfig#vanillaMonsterPercent()} trickle.
 *  • Demons thin out to {@link ModConfig#wildDemonPercent()}.
 */
public final class SpawnControl {

    /** Natural/terrain-driven spawn types we govern (never spawners/eggs/structures). */
    static boolean natural(MobSpawnType t) {
        // Spawners, eggs, structures and commands are never affected by these rules.
        return t == MobSpawnType.NATURAL || t == MobSpawnType.CHUNK_GENERATION;
    }

    /**
     * Returns {@code true} if this spawn must be blocked.
     */
    public static boolean blockVanilla(EntityType<?> type, MobSpawnType reason, RandomSource r) {
        // Only monster-category spawns are gated; every other category passes.
        if (!natural(reason) || type.m_20674_() != MobCategory.MONSTER) {
            return false;
        }
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Only types in the "minecraft" namespace are gated; unregistered types and other
        // namespaces pass.
        if (key == null || !key.m_135827_().equals("minecraft")) {
            return false;
        }
        // With vanilla monsters disabled, every natural vanilla monster is blocked, whatever the
        // percentage.
        if (!ModConfig.vanillaMonsters()) {
            return true;
        }
        int pct = ModConfig.vanillaMonsterPercent();
        // The roll is 0..99, and a spawn survives when the roll is below pct. At 30 about 30%
        // survive; 100 or more keeps all of them, and 0 or less blocks all of them.
        return pct < 100 && r.m_188503_(100) >= pct;
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        // Both gates draw from the mob's own random source.
        RandomSource r = mob.m_217043_();

        if (blockVanilla(mob.m_6095_(), event.getSpawnType(), r)) {
            event.setSpawnCancelled(true);
            return;
        }
        if (mob instanceof DemonEntity && natural(event.getSpawnType())) {
            int pct = ModConfig.wildDemonPercent();
            // This uses the same roll rule as the vanilla gate, but with the demon percentage.
            if (pct < 100 && r.m_188503_(100) >= pct) {
                event.setSpawnCancelled(true);
            }
        }
    }

    private SpawnControl() {
    }
}
