// Plain stand-in for net.minecraft.util.random.WeightedRandomList, written for this project.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

/** Entries picked at random in proportion to their weights. */
public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    private WeightedRandomList(List<E> items) {
        this.items = List.copyOf(items);
        this.totalWeight = items.stream().mapToInt(e -> e.m_142631_().m_146281_()).sum();
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> m_146328_(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public List<E> m_146338_() {
        return items;
    }

}
