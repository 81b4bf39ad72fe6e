package com.quavovia.quest;

import com.quavovia.boss.BossEntity;
import com.quavovia.boss.BossKind;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/** World-level record of cleared structure lairs, keyed by structure kind and lair chunk.
 *  Stored as saved data of the overworld, so it survives chunk unloads and restarts. */
public class StructureProgress extends SavedData {
    /**
     * Each entry is "kind@chunkKey", so the same kind in a different chunk is tracked separately.
     */
    private final Set<String> cleared = new HashSet<>();

    public static StructureProgress get(MinecraftServer server) {
        // The data always lives in the same server level's storage under "krds_structures",
        // whichever dimension the caller is in.
        return server.m_129783_().m_8895_()
            .m_164861_(StructureProgress::load, StructureProgress::new, "krds_structures");
    }

    static String key(String kind, long chunk) { return kind + "@" + chunk; }

    public boolean isCleared(String kind, long chunk) { return cleared.contains(key(kind, chunk)); }

    public void setCleared(String kind, long chunk) {
        // The data is marked dirty only when the flag is new, so repeat clears don't force a save.
        if (cleared.add(key(kind, chunk))) m_77762_();
    }

    /** Clear one exact lair flag. */
    public void unset(String kind, long chunk) {
        if (cleared.remove(key(kind, chunk))) m_77762_();
    }

    /** Whether boss kind {@code k} is the owner of structure kind {@code kind}. */
    public static boolean isOwner(String kind, BossKind k) {
        return switch (kind) {
            case "spider_mountain" -> k == BossKind.RUI;
            case "drum_mansion" -> k == BossKind.KYOGAI;
            case "mugen_train" -> k == BossKind.ENMU;
            default -> false;
        };
    }

    /** A boss dies: mark ITS HOME lair cleared (a boss doesn't clear a lair it doesn't own). */
    public void onBossSlain(BossEntity boss) {
        if (boss.homeKind() == null) return;
        if (boss.home() == null || !isOwner(boss.homeKind(), boss.kind())) return;
        // An arithmetic shift by 4 gives the chunk coordinate, flooring negatives. For example,
        // 100 >> 4 = 6 and -1 >> 4 = -1.
        setCleared(boss.homeKind(), new ChunkPos(
            boss.home().ox() >> 4, boss.home().oz() >> 4).m_45588_());
    }

    /** Forget every cleared lair. */
    public void reset() {
        cleared.clear();
        m_77762_();
    }

    static StructureProgress load(CompoundTag tag) {
        StructureProgress p = new StructureProgress();
        // Type 8 is the NBT string tag, matching the StringTag entries written by the save method.
        ListTag list = tag.m_128437_("Cleared", 8);
        for (int i = 0; i < list.size(); i++) p.cleared.add(list.m_128778_(i));
        return p;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (String s : cleared) list.add(StringTag.m_129297_(s));
        tag.m_128365_("Cleared", list);
        return tag;
    }
}
