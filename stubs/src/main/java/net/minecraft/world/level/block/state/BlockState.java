// Plain stand-in for net.minecraft.world.level.block.state.BlockState, written for this project.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values; a new state is made for every changed value. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return block; }

    public Block getBlock() { return m_60734_(); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean m_60795_() { return block.props().air; }

    public boolean isAir() { return m_60795_(); }

    public boolean m_60713_(Block b) { return block == b; }

    public boolean m_204336_(TagKey<Block> tag) { return block.isIn(tag); }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    /**
     * Adds a missing property, whereas Minecraft's setValue throws IllegalArgumentException
     * instead.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        if (value.equals(values.get(p))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        // Minecraft returns a shared prebuilt state here, so its states match by identity; this
        // stub makes a new one, so compare states with equals.
        return new BlockState(block, next);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> T getValue(Property<T> p) { return m_61143_(p); }

    /** Turns every direction and horizontal axis value by the rotation. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_60717_(Rotation rot) {
        // Minecraft leaves rotation to the block, and a block that doesn't override it keeps its
        // state; this stub turns horizontal directions and axes for every block.
        int quarter = switch (rot) { case CLOCKWISE_90 -> 1; case CLOCKWISE_180 -> 2; case COUNTERCLOCKWISE_90 -> 3; default -> 0; };
        if (quarter == 0) return this;
        BlockState s = this;
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            if (e.getValue() instanceof Direction d && d != Direction.UP && d != Direction.DOWN) {
                Direction[] ring = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
                int i = java.util.Arrays.asList(ring).indexOf(d);
                s = s.m_61124_((Property) e.getKey(), ring[(i + quarter) % 4]);
            } else if (e.getValue() instanceof Direction.Axis a && quarter % 2 == 1 && a != Direction.Axis.Y) {
                s = s.m_61124_((Property) e.getKey(), a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            }
        }
        return s;
    }

    public boolean m_247087_() { return block.props().replaceable; }

    public FluidState m_60819_() { return block.props().liquid ? FluidState.SOURCE : FluidState.EMPTY; }

    public float m_60800_(BlockGetter level, BlockPos pos) { return block.props().destroyTime; }

    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate p = block.props().redstoneConductor;
        return p != null ? p.test(this, level, pos) : isFullSolid();
    }

    public boolean m_60828_(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate p = block.props().suffocating;
        return p != null ? p.test(this, level, pos) : isFullSolid();
    }

    private boolean isFullSolid() { return block.props().hasCollision && block.props().canOcclude; }

    /**
     * Always a full cube or empty, whereas Minecraft uses each block's own collision shape.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.props().hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** Whether the block blocks movement. */
    public boolean isSolid() { return block.props().hasCollision; }

    public boolean canOcclude() { return block.props().canOcclude; }

    /** Right-click on the block: the host calls this, it asks the block. */
    public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }

    public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
