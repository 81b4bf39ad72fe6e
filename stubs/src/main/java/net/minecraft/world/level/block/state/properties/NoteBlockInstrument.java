// Plain stand-in for net.minecraft.world.level.block.state.properties.NoteBlockInstrument, written for this project.
package net.minecraft.world.level.block.state.properties;

public enum NoteBlockInstrument {
    BASEDRUM;
}
