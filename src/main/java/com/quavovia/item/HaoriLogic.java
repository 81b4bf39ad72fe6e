/*
 * Handles tailoring on the server: it checks a requested pattern and color and, if they pass,
 * turns a uniform top plus wool into a Haori uniform top with that design. craft runs its checks
 * in a fixed order: first the ranges, then whether a tailoring table is nearby, then materials
 * (skipped for creative players). Only then does it remove items through DemonForgeLogic.remove,
 * build the stack with HaoriUniformItem.setDesign, hand it over, and play a sound and a message.
 * The Result value tells the caller which check stopped it.
 */
package com.quavovia.item;

import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Tailoring logic: near a Tailoring Table, one uniform top plus 3 wool becomes a Haori
 * uniform top with the chosen design. Creative players need no materials.
 */
public final class HaoriLogic {

    /**
     * Wool taken per craft; also passed into the shortage message.
     */
    public static final int WOOL = 3;

    public enum Result { OK, NOT_NEAR, NEED_MATERIALS, BAD }

    private HaoriLogic() {}

    /**
     * Scans every position from offset (-5,-3,-5) to (5,3,5) around the player and stops at the
     * first match, so a miss checks the whole box.
     */
    public static boolean nearBlock(ServerPlayer player, Block block) {
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-5, -3, -5), center.m_7918_(5, 3, 5))) {
            if (player.m_9236_().m_8055_(pos).m_60713_(block)) return true;
        }
        return false;
    }

    public static Result craft(ServerPlayer player, int pattern, int color) {
        // Ranges come from HaoriUniformItem; e.g. pattern 7 gives BAD, since only 0–6 are valid.
        // BAD and NOT_NEAR return without any message.
        if (pattern < 0 || pattern >= HaoriUniformItem.PATTERNS
                || color < 0 || color >= HaoriUniformItem.COLORS) return Result.BAD;
        if (!nearBlock(player, ModBlocks.TAILORING_TABLE.get())) return Result.NOT_NEAR;
        Inventory inv = player.m_150109_();
        boolean creative = player.m_150110_().f_35937_;
        // Wool is counted per item across all inventory slots, so 2 wool in one slot plus 1 in
        // another meets the requirement of 3.
        boolean hasUniform = inv.m_18947_(ModItems.UNIFORM_TOP.get()) >= 1;
        int wool = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_204117_(ItemTags.f_13167_)) wool += inv.m_8020_(i).m_41613_();
        }
        // Creative players skip both the check and the removal, so they craft with an empty
        // inventory.
        if (!creative && (!hasUniform || wool < WOOL)) {
            player.m_5661_(Component.m_237110_(
                    "message.quavovia.tailor_need", WOOL).m_130940_(ChatFormatting.RED), true);
            return Result.NEED_MATERIALS;
        }
        if (!creative) {
            // Removal runs only after the counts above passed, so both requested amounts are
            // present.
            DemonForgeLogic.remove(player, s -> s.m_150930_(ModItems.UNIFORM_TOP.get()), 1);
            DemonForgeLogic.remove(player, s -> s.m_204117_(ItemTags.f_13167_), WOOL);
        }
        ItemStack result = new ItemStack(ModItems.HAORI_UNIFORM_TOP.get());
        // The design is written before the stack goes to the inventory, so the player never
        // receives a blank top from this path.
        HaoriUniformItem.setDesign(result, pattern, color);
        if (!inv.m_36054_(result)) player.m_36176_(result, false);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12642_, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_5661_(Component.m_237115_(
                "message.quavovia.tailor_done").m_130940_(ChatFormatting.GOLD), true);
        return Result.OK;
    }
}
