// Plain stand-in for net.minecraftforge.network.simple.SimpleChannel, written for this project.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * An in-process channel: each message is encoded to a buffer, decoded from it and handed to its
 * handler on the other side. The client is this process's one logged-in (non-fake) player.
 */
public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, NetworkDirection direction,
            BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Server to client: delivered when a target is the local player's connection. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Nothing crosses a network: for each non-fake player in the target the message is
        // encoded, decoded and handled in this process, so a target of two real players runs the
        // client handler twice.
        for (ServerPlayer p : target.players()) {
            if (p != null && !(p instanceof FakePlayer)) {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    /** Client to server: handled on the server with the local player as sender. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localPlayer());
    }

    /**
     * Unlike Forge, which sends through the client's own connection, the sender here is the first
     * non-fake player on the server's list, and with none this throws.
     */
    private ServerPlayer localPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (!(p instanceof FakePlayer)) {
                    return p;
                }
            }
        }
        throw new IllegalStateException("No player is connected to send " + name + " messages");
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        if (m.direction() != null && m.direction() != direction) {
            System.err.println("[" + name + "] dropped " + m.type().getSimpleName() + ": it travels " + m.direction());
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        m.encoder().accept(message, buf);
        M decoded = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(decoded, () -> context);
    }

    private <M> void add(Message<M> message) {
        if (byId.containsKey(message.id()) || byType.containsKey(message.type())) {
            throw new IllegalArgumentException("Message id or type registered twice on " + name + ": " + message.id());
        }
        byId.put(message.id(), message);
        byType.put(message.type(), message);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as queued work on the main thread; the packet is marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            // The stub's context runs queued work at once, so the handler finishes inside send or
            // sendToServer, not later on the main thread as in Forge.
            this.handler = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new Message<>(id, type, direction, encoder, decoder, handler));
        }
    }
}
