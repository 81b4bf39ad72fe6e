// Plain stand-in for net.minecraft.world.damagesource.DamageType, written for this project.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A kind of damage: its key, its message id and the damage type tags it is in. */
public record DamageType(ResourceKey<DamageType> key, String msgId, Set<TagKey<DamageType>> tags) {
}
