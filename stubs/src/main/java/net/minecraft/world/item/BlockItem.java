// Plain stand-in for net.minecraft.world.item.BlockItem, written for this project.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** A block item goes by its block's name. */
    @Override
    public String m_5524_() { return block.m_7705_(); }
}
