// Plain stand-in for net.minecraft.world.level.block.state.BlockBehaviour, written for this project.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties props() { return properties; }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** What a block is made of: collision, light, hardness, and so on. */
    public static class Properties {
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean air;
        public boolean liquid;
        public boolean replaceable;
        public float destroyTime;
        public float explosionResistance;
        public boolean requiresCorrectToolForDrops;
        public MapColor mapColor = MapColor.NONE;
        public SoundType soundType = SoundType.f_56742_;
        public NoteBlockInstrument instrument;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public StatePredicate redstoneConductor;
        /**
         * Null until m_60960_ sets it; Minecraft's default instead tests the state's collision
         * shape.
         */
        public StatePredicate suffocating;

        public static Properties m_284310_() { return new Properties(); }

        public static Properties of() { return m_284310_(); }

        public Properties m_284180_(MapColor color) { mapColor = color; return this; }

        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        public Properties m_60913_(float destroyTime, float resistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0f, resistance);
            return this;
        }

        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }

        public Properties m_60955_() { canOcclude = false; return this; }

        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }

        public Properties m_60999_() { requiresCorrectToolForDrops = true; return this; }

        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }

        public Properties m_60971_(StatePredicate p) { redstoneConductor = p; return this; }

        public Properties m_60960_(StatePredicate p) { suffocating = p; return this; }

        /** The block drops nothing when broken. */
        public Properties m_222994_() { return this; }

        public Properties m_280658_(NoteBlockInstrument i) { instrument = i; return this; }

        /** Air: no collision, replaceable, not a solid. */
        public Properties air() { air = true; replaceable = true; return noCollission(); }

        /** A liquid source: no collision, replaceable, with a fluid. */
        public Properties liquid() { liquid = true; replaceable = true; return noCollission(); }

        public Properties replaceable() { replaceable = true; return this; }
    }
}
