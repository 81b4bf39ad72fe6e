package com.quavovia.block;

import com.quavovia.client.screen.Screens;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Tailoring table: right-clicking it opens the haori screen on the client. */
public class TailoringTableBlock extends Block {

    public TailoringTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The screen exists only on the client; the server side just accepts the click.
        if (level.m_5776_()) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Screens.openTailor());
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
