/*
 * Classifies entities as demons and scores demon kills. It combines the native DemonEntity class,
 * three entity-type tags in the quavovia namespace and demon players. killPoints tests the most
 * valuable category first and falls back to isDemon, so an entity that matches several categories
 * gets the highest award.
 */
package com.quavovia.data;

import com.quavovia.boss.BossEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonRank;
import com.quavovia.entity.DemonEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** Resolves demon entities through both native entities and datapack entity tags. */
public final class ModTags {
    public static final TagKey<EntityType<?>> DEMONS = tag("demons");
    public static final TagKey<EntityType<?>> LOWER_MOONS = tag("lower_moons");
    public static final TagKey<EntityType<?>> UPPER_MOONS = tag("upper_moons");

    private static TagKey<EntityType<?>> tag(String name) {
        return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("quavovia", name));
    }

    /**
     * Any single match is enough. A type carried only by a moon tag still counts, even when it is
     * not in the demons tag.
     */
    public static boolean isDemon(Entity entity) {
        var type = entity.m_6095_();
        return entity instanceof DemonEntity
                || type.m_204039_(DEMONS)
                || type.m_204039_(LOWER_MOONS)
                || type.m_204039_(UPPER_MOONS)
                || DemonLogic.isDemonPlayer(entity);
    }

    /**
     * Only the two moon tags are consulted, so a demon player of moon rank is not included here.
     */
    public static boolean isTwelveKizuki(Entity entity) {
        return entity.m_6095_().m_204039_(LOWER_MOONS) || entity.m_6095_().m_204039_(UPPER_MOONS);
    }

    public static int killPoints(Entity entity) {
        if (entity.m_6095_().m_204039_(UPPER_MOONS)) {
            return 60;
        }
        if (entity.m_6095_().m_204039_(LOWER_MOONS)) {
            return 15;
        }
        if (entity instanceof BossEntity boss && boss.kind().midBoss()) {
            return 8;
        }
        if (DemonLogic.isDemonPlayer(entity) && entity instanceof Player player) {
            // A demon player's rank comes from their capability and falls back to DEMON when the
            // capability is absent, which scores 5. An upper-moon-ranked player scores 60, the
            // same as an upper-moon-tagged entity.
            DemonRank rank = ModCapabilities.get(player)
                    .resolve()
                    .map(DemonLogic::rank)
                    .orElse(DemonRank.DEMON);
            return rank.isUpperMoon() ? 60 : rank.isLowerMoon() ? 15 : 5;
        }
        // Reached only by demons not matched above, such as a plain DemonEntity, a demons-tagged
        // type or a boss that is not a mid-boss.
        if (isDemon(entity)) {
            return 1;
        }
        return 0;
    }

    private ModTags() {
    }
}
