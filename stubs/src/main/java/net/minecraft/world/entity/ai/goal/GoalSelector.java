// Plain stand-in for net.minecraft.world.entity.ai.goal.GoalSelector, written for this project.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Goals by priority: a full tick stops the goals that can't go on, starts those free to run, ticks the running. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    /**
     * A goal added twice gets two entries here, while Minecraft keeps goals in a set matched by
     * goal, so a second add is ignored.
     */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        // Entries stay sorted by priority here, while Minecraft keeps them in insertion order.
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void m_25363_(Goal goal) {
        goals.removeIf(e -> {
            if (e.goal != goal) return false;
            if (e.running) e.goal.m_8041_();
            return true;
        });
    }

    public void m_262460_(Predicate<Goal> filter) {
        for (Entry e : List.copyOf(goals)) {
            if (filter.test(e.goal)) m_25363_(e.goal);
        }
    }

    public void m_25373_() {
        for (Entry e : List.copyOf(goals)) {
            if (e.running && !e.goal.m_8045_()) {
                e.running = false;
                e.goal.m_8041_();
            }
        }
        for (Entry e : List.copyOf(goals)) {
            if (e.running || !free(e) || !e.goal.m_8036_()) continue;
            for (Entry other : goals) {
                if (other.running && conflicts(e, other)) {
                    other.running = false;
                    other.goal.m_8041_();
                }
            }
            e.running = true;
            e.goal.m_8056_();
        }
        m_186081_(true);
    }

    /** Ticks the running goals: all of them, or only those that ask to be ticked every tick. */
    public void m_186081_(boolean all) {
        for (Entry e : List.copyOf(goals)) {
            if (e.running && (all || e.goal.m_183429_())) e.goal.m_8037_();
        }
    }

    private boolean free(Entry e) {
        for (Entry other : goals) {
            if (other != e && other.running && conflicts(e, other)
                    && (other.priority <= e.priority || !other.goal.m_6767_())) {
                return false;
            }
        }
        return true;
    }

    private static boolean conflicts(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.m_7684_()) {
            if (b.goal.m_7684_().contains(f)) return true;
        }
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
