package com.quavovia.registry;

import com.quavovia.block.DemonForgeBlock;
import com.quavovia.block.SelectionAltarBlock;
import com.quavovia.block.TailoringTableBlock;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All mod blocks. */
public final class ModBlocks {
    /**
     * Every block registered here gets the "quavovia" namespace, for example
     * quavovia:wisteria.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "quavovia");

    // Scarlet iron ore — drops experience when mined.
    public static final RegistryObject<Block> SCARLET_IRON_ORE = BLOCKS.register("scarlet_iron_ore",
            () -> new DropExperienceBlock(oreProps(), UniformInt.m_146622_(1, 3)));

    // Scarlet ore — glows faintly and gives more experience.
    public static final RegistryObject<Block> SCARLET_ORE = BLOCKS.register("scarlet_ore",
            () -> new DropExperienceBlock(oreProps().m_60953_(s -> 5), UniformInt.m_146622_(3, 6)));

    /** Wisteria flower — a light-emitting, non-occluding plant block. */
    public static final RegistryObject<Block> WISTERIA = BLOCKS.register("wisteria",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                    .m_60978_(0.3f).m_60918_(SoundType.f_154674_).m_60955_()
                    .m_60953_(s -> 4).m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false)));

    /** Tailoring table. */
    public static final RegistryObject<Block> TAILORING_TABLE = BLOCKS.register("tailoring_table",
            () -> new TailoringTableBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(2.0f).m_60918_(SoundType.f_56736_)));

    /** The Demon Forge. Light-emitting so the forge glows. */
    public static final RegistryObject<Block> DEMON_FORGE = BLOCKS.register("demon_forge",
            () -> new DemonForgeBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_)
                    .m_60978_(3.0f).m_60918_(SoundType.f_56742_).m_60999_().m_60953_(s -> 4)));

    /** The Selection Altar — the meeting place for the Final Selection.
     *  Unbreakable so it anchors the trial. */
    public static final RegistryObject<Block> SELECTION_ALTAR = BLOCKS.register("selection_altar",
            () -> new SelectionAltarBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                    .m_60913_(-1.0f, 3_600_000f).m_222994_() // effectively unbreakable, except in creative
                    .m_60953_(s -> 7).m_60918_(SoundType.f_56742_)));

    /**
     * A new Properties object is built on each call, so SCARLET_ORE's added light level never
     * reaches SCARLET_IRON_ORE.
     */
    private static BlockBehaviour.Properties oreProps() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)
                .m_280658_(NoteBlockInstrument.BASEDRUM).m_60913_(4.0f, 4.0f)
                .m_60999_().m_60918_(SoundType.f_56742_);
    }

    /**
     * This is a holder for static registrations only and is never instantiated.
     */
    private ModBlocks() {}
}
