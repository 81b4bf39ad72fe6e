// Plain stand-in for net.minecraft.world.damagesource.DamageSources, written for this project.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A level's damage sources, built on the damage types the game defines. */
public class DamageSources {
    /**
     * Each type carries only the tags listed here, fixed in code, where Minecraft reads them from
     * tag files; a tag left out tests false.
     */
    private final DamageType magic = type(DamageTypes.f_268515_, "magic", DamageTypeTags.f_268490_);
    private final DamageType generic = type(DamageTypes.GENERIC, "generic", DamageTypeTags.f_268490_);
    private final DamageType genericKill = type(DamageTypes.GENERIC_KILL, "genericKill", DamageTypeTags.f_268738_,
            DamageTypeTags.f_268490_);
    private final DamageType drown = type(DamageTypes.DROWN, "drown", DamageTypeTags.f_268490_);
    private final DamageType onFire = type(DamageTypes.ON_FIRE, "onFire", DamageTypeTags.f_268745_,
            DamageTypeTags.f_268490_);
    private final DamageType mobAttack = type(DamageTypes.MOB_ATTACK, "mob");
    private final DamageType playerAttack = type(DamageTypes.PLAYER_ATTACK, "player");

    @SafeVarargs
    private static DamageType type(ResourceKey<DamageType> key, String msgId, TagKey<DamageType>... tags) {
        return new DamageType(key, msgId, Set.of(tags));
    }

    /** magic */
    public DamageSource m_269425_() {
        // Builds a new source on each call; Minecraft hands back one cached source for each
        // entity-free kind.
        return new DamageSource(magic);
    }

    /** generic */
    public DamageSource m_269264_() {
        return new DamageSource(generic);
    }

    /** genericKill: damage no invulnerability stops */
    public DamageSource m_287172_() {
        return new DamageSource(genericKill);
    }

    /** drown */
    public DamageSource m_269063_() {
        return new DamageSource(drown);
    }

    /** onFire: burning (Entity's fire ticks) */
    public DamageSource m_269387_() {
        return new DamageSource(onFire);
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(mobAttack, mob);
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(playerAttack, player);
    }
}
