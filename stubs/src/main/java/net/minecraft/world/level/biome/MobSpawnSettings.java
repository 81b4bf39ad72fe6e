// Plain stand-in for net.minecraft.world.level.biome.MobSpawnSettings, written for this project.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The creatures a biome spawns, by category. */
public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public void addSpawn(MobCategory category, SpawnerData data) {
        spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(data);
    }

    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return WeightedRandomList.m_146328_(spawners.getOrDefault(category, List.of()));
    }

    /**
     * Unlike Minecraft's SpawnerData, which also holds minimum and maximum group sizes, this one
     * keeps only the type and weight.
     */
    public static class SpawnerData implements WeightedEntry {
        public final EntityType<?> f_48404_;
        private final int weight;

        public SpawnerData(EntityType<?> type, int weight) {
            this.f_48404_ = type;
            this.weight = weight;
        }

        @Override
        public Weight m_142631_() {
            return Weight.m_146282_(weight);
        }
    }
}
