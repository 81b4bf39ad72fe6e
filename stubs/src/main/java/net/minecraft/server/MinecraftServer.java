// Plain stand-in for net.minecraft.server.MinecraftServer, written for this project.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipes = new RecipeManager();
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();
    private int tickCount;
    private boolean running = true;
    private final boolean pvpAllowed = true;

    /** Adds a level under its dimension key; the host adds the overworld first. */
    public void addLevel(ResourceKey<Level> key, ServerLevel level) {
        levels.put(key, level);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return m_129880_(key);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public RecipeManager m_129894_() {
        return recipes;
    }

    public StructureTemplateManager m_236738_() {
        return structureTemplates;
    }

    /** Whether players may hurt each other (server.properties' pvp, on by default). */
    public boolean m_129799_() {
        // Fixed at true in this stub, whereas Minecraft's server returns its pvp setting, which
        // can be turned off.
        return pvpAllowed;
    }

    public int m_129921_() {
        return tickCount;
    }

    /** One server tick: the count goes up and every level ticks, overworld first. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) level.m_8793_(hasTimeLeft);
    }

    public void m_7570_(boolean waitForServer) {
        // waitForServer is ignored here, while Minecraft's server, when it is true, also waits for
        // the server thread to finish.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
