// Plain stand-in for net.minecraft.world.level.block.Block, written for this project.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;
    /** The id of a vanilla block (the Blocks field it stands in); mod blocks get theirs from the registry. */
    String vanillaName;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Declares a property of this block with its default value (used by the block classes). */
    protected <T extends Comparable<T>> void declare(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
        defaultState = null;
    }

    public BlockState m_49966_() {
        if (defaultState == null) defaultState = new BlockState(this, defaults);
        return defaultState;
    }

    /** The block's registry id: minecraft:<field name> for a vanilla block, else the registry's. */
    public ResourceLocation id() {
        return vanillaName != null ? new ResourceLocation("minecraft", vanillaName) : ForgeRegistries.BLOCKS.getKey(this);
    }

    /**
     * Whether the block's id is listed in the tag (tags come from the data files). The host's own
     * block tags can't be had: its logs and leaves are the stand-in's log pillars and leaves.
     */
    public boolean isIn(TagKey<Block> tag) {
        ResourceLocation id = id();
        if (id != null && tag.values().contains(id)) return true;
        if (vanillaName == null || !tag.location().m_135827_().equals("minecraft")) return false;
        String path = tag.location().m_135815_();
        return path.equals("logs") && getClass() == RotatedPillarBlock.class
                || path.equals("leaves") && this instanceof LeavesBlock
                || path.equals("dirt") && (this == Blocks.f_50493_ || this == Blocks.f_50440_);
    }

    /** Right-click on the block; nothing happens unless a block class says otherwise. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The block's item (set by its BlockItem), or null when it has none. */
    public Item m_5456_() { return item; }

    public String m_7705_() {
        ResourceLocation id = id();
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    public MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }

    public String toString() { return m_7705_(); }
}
