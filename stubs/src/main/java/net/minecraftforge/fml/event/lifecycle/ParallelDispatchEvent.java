// Plain stand-in for net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent, written for this project.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A setup event on the mod bus; the stand-in dispatches on the main thread, so queued work runs at once. */
public class ParallelDispatchEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
