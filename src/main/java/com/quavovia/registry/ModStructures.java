/*
 * Registers one structure type and one structure piece type in the quavovia namespace. The two
 * deferred registers are keyed by vanilla registry keys, not Forge registries.
 */
package com.quavovia.registry;

import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.ProcStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Structure types and structure piece types for the procedural structures. */
public final class ModStructures {
    /**
     * A structure type is a functional interface that returns a codec. This is why PROC nests two
     * lambdas: the outer one is the deferred supplier, and the inner one is the type itself, which
     * hands out ProcStructure.CODEC.
     */
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "quavovia");
    /**
     * ProcPiece::new must fit the piece type's single method, which rebuilds a piece from saved
     * data.
     */
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "quavovia");

    /** Type for procedural structures. */
    public static final RegistryObject<StructureType<ProcStructure>> PROC =
            TYPES.register("proc", () -> () -> ProcStructure.CODEC);

    /** Piece type for procedural structures. */
    public static final RegistryObject<StructurePieceType> PROC_PIECE =
            PIECES.register("proc_piece", () -> ProcPiece::new);

    private ModStructures() {}
}
