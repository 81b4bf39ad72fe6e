// Plain stand-in for net.minecraft.core.particles.BlockParticleOption, written for this project.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The type and state are stored but never exposed, whereas Minecraft's option returns them through
 * getType and getState.
 */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }
}
