/*
 * Hands a block use to TrialLogic.start with the using player and the altar's position, and
 * returns a result chosen by the level's m_5776_ flag; whether the trial begins, and any refusal
 * message, is decided in TrialLogic.
 */
package com.quavovia.block;

import com.quavovia.quest.TrialLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Selection Altar: right-clicking it starts the Final Selection on the server. */
public class SelectionAltarBlock extends Block {

    public SelectionAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only a ServerPlayer reaches TrialLogic, so the client's copy of the click starts
        // nothing.
        if (player instanceof ServerPlayer sp) {
            TrialLogic.start(sp, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
