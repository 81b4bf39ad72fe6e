// Plain stand-in for net.minecraft.tags.DamageTypeTags, written for this project.
package net.minecraft.tags;

public class DamageTypeTags {
}
