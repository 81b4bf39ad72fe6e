// Plain stand-in for net.minecraftforge.event.entity.SpawnPlacementRegisterEvent, written for this project.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus; collects each entity type's spawn placement rule. */
public class SpawnPlacementRegisterEvent extends Event {
    public static enum Operation {
        REPLACE, OR, AND
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos,
                RandomSource random);
    }

    public record Placement<T extends Entity>(SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPredicate<T> predicate, Operation operation) {
    }

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placementType,
            Heightmap.Types heightmap, SpawnPredicate<T> predicate, Operation operation) {
        // A second register for the same type just overwrites the entry here, and the operation is
        // only stored; Forge combines predicates by OR or AND.
        placements.put(type, new Placement<>(placementType, heightmap, predicate, operation));
    }

    public Map<EntityType<?>, Placement<?>> getPlacements() {
        return placements;
    }
}
