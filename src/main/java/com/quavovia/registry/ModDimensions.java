package com.quavovia.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Resource keys for the mod's custom dimensions. */
public final class ModDimensions {
    /**
     * All three keys live in the quavovia namespace and must match dimension JSON paths
     * exactly.
     */
    public static final ResourceKey<Level> YOKO_MOUNTAIN = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation(
                    "quavovia", "yoko_mountain"));
    public static final ResourceKey<Level> FINAL_SELECTION = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation(
                    "quavovia", "final_selection"));
    /**
     * The key's path is infinity_maze, not infinity_castle, so dimension data files and lookups of
     * this key must use the infinity_maze id.
     */
    public static final ResourceKey<Level> INFINITY_CASTLE = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation(
                    "quavovia", "infinity_maze"));

    private ModDimensions() {}
}
