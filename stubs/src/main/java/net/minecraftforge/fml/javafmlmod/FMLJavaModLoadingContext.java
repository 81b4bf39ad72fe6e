// Plain stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext, written for this project.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    /** The bus of the mod being constructed (set by the loader through ModLoadingContext.setActive). */
    public IEventBus getModEventBus() {
        return ModLoadingContext.get().getModEventBus();
    }
}
