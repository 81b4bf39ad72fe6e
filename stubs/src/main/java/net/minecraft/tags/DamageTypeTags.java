// Plain stand-in for net.minecraft.tags.DamageTypeTags, written for this project.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only three tags here; the game's DamageTypeTags defines many more.
 */
public class DamageTypeTags {
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268745_ = tag("is_fire");
    public static final TagKey<DamageType> f_268490_ = tag("bypasses_armor");

    private static TagKey<DamageType> tag(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
