// Plain stand-in for net.minecraftforge.network.NetworkEvent, written for this project.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a message handler gets: the direction and, on the server, the sending player. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** The stand-in handles messages on the main thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

    }
}
