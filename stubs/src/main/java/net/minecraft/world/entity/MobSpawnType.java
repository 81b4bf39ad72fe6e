// Plain stand-in for net.minecraft.world.entity.MobSpawnType, written for this project.
package net.minecraft.world.entity;

public enum MobSpawnType {
    CHUNK_GENERATION,EVENT,NATURAL,SPAWNER,SPAWN_EGG,STRUCTURE;
}
