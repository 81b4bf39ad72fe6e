// Plain stand-in for net.minecraft.world.item.ItemCooldowns, written for this project.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns of one player, in ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void m_41524_(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }

    public boolean m_41519_(Item item) { return endTicks.getOrDefault(item, 0) > tickCount; }

    public void m_41518_() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
