// Plain stand-in for net.minecraftforge.fml.config.ModConfig, written for this project.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraftforge.common.ForgeConfigSpec;

/** One registered config: its type, spec and file, config/<modid>-<type>.toml. */
public class ModConfig {
    public static enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Every type resolves under config here, whereas Forge keeps SERVER configs in each world's
     * serverconfig folder.
     */
    public Path getFullPath() {
        return Paths.get("config", fileName);
    }
}
