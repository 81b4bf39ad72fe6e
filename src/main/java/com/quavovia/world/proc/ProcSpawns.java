package com.quavovia.world.proc;

import com.quavovia.boss.BossEntity;
import com.quavovia.data.Breathing;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/**
 * All structure occupants, created by stable string key.
 *
 * Keys: "master_<breathing id>" = that breathing's master; other keys name a fixed entity type.
 */
public final class ProcSpawns {

    private ProcSpawns() {}

    /** Spawn keys → entities; null for an unknown key. Master keys are built by
     *  {@link VillageDirector#newMaster}. */
    @Nullable
    public static Entity create(ServerLevel sl, String what) {
        // "master_" is 7 characters, so "master_x" looks up breathing id "x"; an unknown id yields
        // null.
        if (what.startsWith("master_")) {
            Breathing b = Breathing.byId(what.substring(7));
            return b == null ? null : VillageDirector.newMaster(sl, b);
        }
        // Layout spawn entries refer to these keys, so renaming one drops those spawns silently.
        EntityType<?> t = switch (what) {
            case "enmu"          -> ModEntities.ENMU.get();
            case "slasher"       -> ModEntities.SLASHER.get();
            case "rui"           -> ModEntities.RUI.get();
            case "spider_mother" -> ModEntities.SPIDER_MOTHER.get();
            case "spider_father" -> ModEntities.SPIDER_FATHER.get();
            case "spider_son"    -> ModEntities.SPIDER_SON.get();
            case "spider_sister" -> ModEntities.SPIDER_SISTER.get();
            case "kyogai"        -> ModEntities.KYOGAI.get();
            case "demon"         -> ModEntities.DEMON.get();
            case "cave_spider"   -> EntityType.f_20554_;
            case "smith"         -> ModEntities.SMITH.get();
            case "nurse"         -> ModEntities.NURSE.get();
            case "ubuyashiki"    -> ModEntities.UBUYASHIKI.get();
            case "rengoku"       -> ModEntities.RENGOKU.get();
            default              -> null;
        };
        return t == null ? null : t.m_20615_(sl);
    }

    /** Bind the occupant to its structure. */
    public static void link(Entity e, ProcPiece piece) {
        // Bosses keep only kind, frame and seed, which is enough to rebuild their structure's
        // layout.
        if (e instanceof BossEntity b) b.setHome(piece.kind, piece.frame, piece.seed);
        // Anchors at the entity's current position, so it must already be placed.
        if (e instanceof HeroSlayerEntity h) h.anchor(e.m_20183_(), 24);
    }
}
