package com.quavovia.form;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;

/**
 * Runs delayed steps (form hits, repeats, wind-ups, death effects) on the server thread after a
 * number of server ticks. One queue serves the whole server.
 */
public final class FormScheduler {

    private record Task(long due, Runnable action) {}

    private static final List<Task> TASKS = new ArrayList<>();
    private static long tick;

    private FormScheduler() {}

    /** Runs the task once, delayTicks END ticks from now; a delay of 0 runs on the next tick. */
    public static void schedule(int delayTicks, Runnable task) {
        TASKS.add(new Task(tick + Math.max(1, delayTicks), task));
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        tick++;
        // Due tasks are taken out before any runs, so a task may schedule further ones.
        List<Task> due = new ArrayList<>();
        TASKS.removeIf(t -> t.due() <= tick && due.add(t));
        for (Task t : due) t.action().run();
    }

    public static void clear() {
        TASKS.clear();
    }
}
