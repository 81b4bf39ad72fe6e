// Plain stand-in for net.minecraft.world.level.LevelAccessor, written for this project.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** A level that can be changed: blocks, entities, random, server. */
public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean isMoving);

    RandomSource m_213780_();

    MinecraftServer m_7654_();

    DifficultyInstance m_6436_(BlockPos pos);

    long m_46467_();

    boolean m_7967_(Entity entity);

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    <T extends Entity> List<T> m_45976_(Class<T> type, AABB box);

    List<? extends Player> m_6907_();
}
