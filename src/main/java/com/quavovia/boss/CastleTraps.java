package com.quavovia.boss;

import com.quavovia.demon.InfinityMaze;
import com.quavovia.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Infinity Castle's floor traps.
 *
 * <p>A slayer's next trap is rolled at random between {@link #MIN_DELAY} and
 * {@link #MAX_DELAY} ticks after the last one; stepping on a trap tile springs
 * it at once. Traps never spring inside a macro room.</p>
 *
 * <p>A sprung trap opens a 3x3 hole under the slayer and drops every slayer
 * standing close by into a nearby boss room. The opened floor is put back
 * after {@link #RESTORE_TICKS}.</p>
 */
public final class CastleTraps {

    /**
     * The delay is 6000 to 12000 ticks inclusive.
     */
    public static final int MIN_DELAY = 6000;    // 5-10 minutes in ticks, rolled fresh every time
    public static final int MAX_DELAY = 12000;

    public static final int RESTORE_TICKS = 100;              // five seconds for the floor to come back
    public static final int FALL_TICKS = 14;                  // longest a fall lasts before landing

    public static final int SEARCH_RADIUS = 6;

    /** The next trap each slayer will meet, in world ticks. */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    /** Forget every pending trap, fall and open floor. */
    public static void clearSession() {
        NEXT.clear();
        FALLING.clear();
        HOLES.clear();
    }

    /** Put back any floor still open, before the castle is saved for the last time. */
    public static void onServerStopping(ServerStoppingEvent event) {
        ServerLevel castle = event.getServer().m_129880_(ModDimensions.INFINITY_CASTLE);
        if (castle != null) {
            restore(castle, Long.MAX_VALUE);
        }
    }
    private static final Map<UUID, Fall> FALLING = new HashMap<>();

    /** A player falling from a trap: the room to land in, the starting height and the tick it began. */
    record Fall(long roomKey, double startY, long since) {}

    /**
     * Floors opened under trapped players: the positions and the blocks that were
     * there, restored only where the block is still air.
     */
    private static final List<Hole> HOLES = new ArrayList<>();

    /**
     * pos and states are parallel lists, where index i of one pairs with index i of the other.
     */
    record Hole(List<BlockPos> pos, List<BlockState> states, long restoreAt) {}

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        if (castle == null) {
            return;
        }
        long now = castle.m_46467_();

        // Holes are restored every tick, before any early return.
        restore(castle, now);

        // Falling players are checked every tick; new traps only roll every five.
        if (FALLING.isEmpty() && server.m_129921_() % 5 != 0) {
            return;
        }
        for (ServerPlayer player : BossDirector.players(castle)) {
            tick(player, castle, now);
        }
    }

    static void tick(ServerPlayer p, ServerLevel castle, long now) {
        Fall fall = FALLING.get(p.m_20148_());
        if (fall != null) {
            // The fall ends after FALL_TICKS or once the player has dropped 2.5
            // blocks; then they land in the room.
            if (now - fall.since >= FALL_TICKS || p.m_20186_() < fall.startY - 2.5) {
                FALLING.remove(p.m_20148_());
                land(p, castle, fall.roomKey);
            }
            return;
        }

        if (castle.m_7654_().m_129921_() % 5 != 0) {
            return;
        }
        if (!BossDirector.isSlayer(p) || p.m_7500_() || p.m_5833_() || !p.m_20096_()) {
            return;
        }
        // Standing on a trap tile springs the trap regardless of the countdown.
        boolean onTrap = castle.m_8055_(p.m_20183_().m_7495_())
                .m_60713_(Blocks.f_244489_);

        // A player seen for the first time gets a rolled delay rather than an immediate trap.
        long next = NEXT.computeIfAbsent(p.m_20148_(), id -> now + trapDelay(castle));
        if (!onTrap && now < next) {
            return;
        }

        InfinityMaze maze = InfinityMaze.of(castle);
        // An overdue deadline stays overdue here, so the trap springs on the first check after the
        // player leaves the room.
        if (maze.macroAt(p.m_20183_()) != null) {
            // Inside a macro room: no trap, and the rolled time is kept.
            return;
        }
        // The next deadline is rolled before trigger, so a trap that finds no room still waits a
        // full new delay.
        NEXT.put(p.m_20148_(), now + trapDelay(castle));
        trigger(p, castle, now);
    }

    private static long trapDelay(ServerLevel castle) {
        return MIN_DELAY + castle.f_46441_.m_188503_(MAX_DELAY - MIN_DELAY + 1);
    }

    /**
     * Open a 3x3 hole under {@code p} and drop every slayer close by into the
     * boss room found within {@link #SEARCH_RADIUS}. The hole is filled back in
     * after {@link #RESTORE_TICKS} (see {@link #restore}). Returns false when no
     * room is found.
     */
    public static boolean trigger(ServerPlayer p, ServerLevel castle, long now) {
        InfinityMaze maze = InfinityMaze.of(castle);
        CastleRooms rooms = CastleRooms.get(castle);
        InfinityMaze.Macro room = maze.nearestBoss(p.m_20183_(), rooms::isCleared, SEARCH_RADIUS);
        // With no room, nothing opens and nobody falls.
        if (room == null) {
            return false;
        }

        // Open the hole: the 3x3 of blocks under the player.
        BlockPos foot = p.m_20183_().m_7495_();
        List<BlockPos> positions = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = foot.m_7918_(dx, 0, dz);
                BlockState state = castle.m_8055_(pos);
                // Air and blocks with negative hardness are left. Only removed blocks are
                // recorded, so the hole may be smaller than 3x3.
                if (state.m_60795_() || state.m_60800_(castle, pos) < 0) {
                    continue;   // unbreakable blocks stay
                }
                positions.add(pos);
                states.add(state);
                castle.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                castle.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        10, 0.3, 0.2, 0.3, 0.1);
            }
        }
        // The hole is recorded even if no block was removed.
        HOLES.add(new Hole(positions, states, now + RESTORE_TICKS));

        castle.m_5594_(null, foot, SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 2.5f, 0.5f);
        castle.m_5594_(null, foot, SoundEvents.f_12629_, SoundSource.BLOCKS, 1.5f, 0.6f);

        // Every slayer standing within 2.5 blocks of the trap falls with it.
        for (ServerPlayer q : BossDirector.players(castle)) {
            if (!BossDirector.isSlayer(q) || q.m_5833_()) {
                continue;
            }
            double dx = q.m_20185_() - p.m_20185_();
            double dz = q.m_20189_() - p.m_20189_();
            // 6.25 is 2.5 squared, and the vertical limit is 2 blocks. The triggering player
            // passes at distance 0. Each faller keeps their own start height.
            if (dx * dx + dz * dz > 6.25 || Math.abs(q.m_20186_() - p.m_20186_()) > 2.0) {
                continue;
            }
            FALLING.put(q.m_20148_(), new Fall(room.key(), q.m_20186_(), now));
            q.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
            q.m_5661_(
                    Component.m_237115_("message.quavovia.castle_trap")
                            .m_130940_(ChatFormatting.DARK_PURPLE),
                    true);
        }
        return true;
    }

    /** Put {@code p} above the middle of room {@code roomKey}, with slow falling. */
    static void land(ServerPlayer p, ServerLevel castle, long roomKey) {
        // A player who changed level or died does not land. Their fall entry is already removed.
        if (p.m_9236_() != castle || !p.m_6084_()) {
            return;
        }
        InfinityMaze.Macro macro = InfinityMaze.of(castle).macro(roomKey);
        BlockPos center = macro.center();
        // Land within two blocks of the centre on each axis.
        double dx = (castle.f_46441_.m_188500_() - 0.5) * 4.0;
        double dz = (castle.f_46441_.m_188500_() - 0.5) * 4.0;
        double x = center.m_123341_() + 0.5 + dx, z = center.m_123343_() + 0.5 + dz;
        p.m_8999_(castle, x, center.m_123342_() + 17, z, p.m_146908_(), 30.0f);
        // A FakePlayer also has its position set directly.
        if (p instanceof FakePlayer) {
            p.m_7678_(x, center.m_123342_() + 17, z, p.m_146908_(), 30.0f);
        }
        p.m_20334_(0, -0.1, 0);   // a gentle push downwards
        p.f_19789_ = 0.0f;        // forget the fall so far
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, false));
        castle.m_5594_(null, BlockPos.m_274561_(x, center.m_123342_() + 17, z),
                SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 2.0f, 0.7f);
        castle.m_8767_(ParticleTypes.f_123760_, x,
                center.m_123342_() + 17, z, 40, 0.5, 0.8, 0.5, 0.3);
    }

    /** Fill in every hole whose time is up, only where the block is still air. */
    public static void restore(ServerLevel castle, long now) {
        Iterator<Hole> it = HOLES.iterator();
        while (it.hasNext()) {
            Hole hole = it.next();
            if (now < hole.restoreAt) {
                continue;
            }
            for (int i = 0; i < hole.pos.size(); i++) {
                BlockPos pos = hole.pos.get(i);
                // Anything placed in the hole since it opened stays. The saved state for that spot
                // is dropped.
                if (castle.m_8055_(pos).m_60795_()) {
                    castle.m_7731_(pos, hole.states.get(i), 3);
                }
            }
            it.remove();
        }
    }

    /** Whether {@code p} is currently falling from a trap. */
    public static boolean isFalling(ServerPlayer p) {
        return FALLING.containsKey(p.m_20148_());
    }

    /** End {@code p}'s fall at once and land them; false if they were not falling. */
    public static boolean landNow(ServerPlayer p, ServerLevel castle) {
        // The entry is removed before landing, so the tick loop cannot land the player a second
        // time.
        Fall fall = FALLING.remove(p.m_20148_());
        if (fall == null) {
            return false;
        }
        land(p, castle, fall.roomKey);
        return true;
    }

    @Nullable
    public static Long nextTrap(ServerPlayer p) {
        return NEXT.get(p.m_20148_());
    }

    private CastleTraps() {}
}
