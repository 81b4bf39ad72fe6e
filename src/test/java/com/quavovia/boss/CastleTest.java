package com.quavovia.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.demon.InfinityMaze;
import com.quavovia.entity.DemonEntity;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F2: the Infinity Castle: traps, chambers with their Upper Moons, sealed rooms, demons and the reset of an empty castle. */
class CastleTest {

    static ServerLevel castle() {
        return StandInLauncher.server().m_129880_(ModDimensions.INFINITY_CASTLE);
    }

    /** Back to the overworld, with the castle's mobs, rooms and progress cleared. */
    @AfterEach
    void leaveCastle() {
        StandInLauncher.player().m_21219_();
        ServerPlayer p = StandInLauncher.player();
        if (p.m_9236_() == castle()) StandInLauncher.runLine("/krds castle");
        for (Entity e : new ArrayList<Entity>((java.util.Collection<Entity>) castle().m_8583_())) {
            if (e instanceof Mob) e.m_146870_();
        }
        StandInLauncher.runLine("/krds castlerooms");
        StandInLauncher.runLine("/krds progress reset");
    }

    /** A slayer with a blade, shielded from blows, enters the castle through /krds castle onto Nakime's stage. */
    static ServerPlayer enterAsSlayer() {
        ServerPlayer p = StandInLauncher.player();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 4));
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family kamado water");
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds progress reset");
        StandInLauncher.runLine("/krds castlerooms");
        p.m_150109_().m_6211_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        p.m_21153_(p.m_21233_());
        StandInLauncher.runLine("/krds castle");
        assertEquals(castle(), p.m_9236_());
        return p;
    }

    /** F2: a trap drops the slayer into an Upper Moon's chamber that seals; slaying its moon clears and opens it and counts in the castle progress. */
    @Test
    void trapDropsIntoASealedChamberThatOpensWhenItsMoonFalls() {
        ServerPlayer p = enterAsSlayer();
        List<String> told = new ArrayList<>(StandInLauncher.runLine("/krds castletrap"));
        StandInLauncher.tick(20);
        told.addAll(StandInLauncher.told());
        assertTrue(told.contains("[actionbar] A trap springs in the Infinity Castle!"), told.toString());
        assertTrue(told.contains("[actionbar] The doors slam shut. The chamber is sealed!"), told.toString());
        assertTrue(told.stream().anyMatch(l -> l.startsWith("[chat] An Upper Moon has appeared: ")), told.toString());
        InfinityMaze maze = InfinityMaze.of(castle());
        InfinityMaze.Macro room = maze.macroAt(p.m_20183_());
        assertEquals(4, room.kind());
        CastleRooms rooms = CastleRooms.get(castle());
        assertTrue(rooms.isLocked(room.key()));
        assertTrue(maze.doorPositions(room).stream().noneMatch(d -> castle().m_8055_(d).m_60795_()), "a doorway is open");

        List<BossEntity> bosses = BossDirector.roomBosses(castle(), room);
        assertFalse(bosses.isEmpty());
        // Twice over: a Daki and Gyutaro pair only dies together, once the first one is down.
        for (BossEntity b : bosses) b.m_6469_(p.m_269291_().m_269075_(p), 100000f);
        for (BossEntity b : bosses) b.m_6469_(p.m_269291_().m_269075_(p), 100000f);
        assertTrue(StandInLauncher.told().contains("[chat] The chamber falls silent, and its doors slide open."));
        assertTrue(rooms.isCleared(room.key()));
        assertFalse(rooms.isLocked(room.key()));
        assertTrue(maze.doorPositions(room).stream().allMatch(d -> castle().m_8055_(d).m_60795_()), "a doorway stays shut");
        assertTrue(CastleProgress.get(StandInLauncher.server()).upperMoonSlain(bosses.get(0).kind().chamberIndex()));
        StandInLauncher.tick(40);
        assertTrue(BossDirector.roomBosses(castle(), room).isEmpty(), "a cleared room is filled again");
    }

    /** F2: outside the castle /krds castletrap springs nothing. */
    @Test
    void noTrapOutsideTheCastle() {
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family kamado water");
        assertTrue(StandInLauncher.runLine("/krds castletrap").isEmpty());
        assertEquals(Level.f_46428_, StandInLauncher.player().m_9236_().m_46472_());
    }

    /** F2: demons keep coming near a slayer in the castle, never more than eight around one player. */
    @Test
    void demonsPopulateTheCastleUpToTheCap() {
        ServerPlayer p = enterAsSlayer();
        StandInLauncher.tick(400);
        int near = castle().m_45976_(DemonEntity.class, p.m_20191_().m_82400_(40)).size();
        assertTrue(near > 0 && near <= BossDirector.DEMONS_PER_PLAYER, near + " demons");
    }

    /** F2: once the castle stays empty for thirty seconds its bosses are cleared away. */
    @Test
    void anEmptyCastleIsCleared() {
        ServerPlayer p = enterAsSlayer();
        StandInLauncher.runLine("/krds castletrap");
        StandInLauncher.tick(20);
        BossEntity boss = BossDirector.lastRoomBosses.get(0);
        assertNotNull(boss);
        StandInLauncher.runLine("/krds castle");
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        StandInLauncher.tick(540);
        assertTrue(boss.m_6084_(), "cleared too soon");
        StandInLauncher.tick(80);
        assertFalse(boss.m_6084_());
    }
}
