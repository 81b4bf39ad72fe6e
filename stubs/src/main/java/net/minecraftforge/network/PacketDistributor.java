// Plain stand-in for net.minecraftforge.network.PacketDistributor, written for this project.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Picks the players a server-to-client message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    /** The players of the target's dimension within its radius of its point. */
    private static List<ServerPlayer> near(TargetPoint tp) {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.m_129880_(tp.dim);
        if (level == null) {
            return out;
        }
        for (ServerPlayer p : level.m_6907_()) {
            if (p != tp.excluded && p.m_20275_(tp.x, tp.y, tp.z) < tp.r2 * tp.r2) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Unlike Forge's PacketTarget, which sends packets itself, this one only lists the players
     * each time players() is called, and SimpleChannel.send delivers to them.
     */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }

    public static final class TargetPoint {
        public final ServerPlayer excluded;
        public final double x;
        public final double y;
        public final double z;
        /** The radius around the point. */
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }
}
