package com.quavovia.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.boss.Bosses;
import com.quavovia.npc.NpcSpawn;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.quest.StructureProgress;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.SpiderMountain;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E6: each procedural structure, placed at a chunk as the engine would, is built and filled with its residents. */
class ProcStructureTest {

    private static ProcPiece placedBuiltAndFilled(String kind, int row, String... residents) {
        return builtAndFilled(ProcSites.place(kind, 400, row * 20), residents);
    }

    /** A piece from a world saved before layout versions is built from its first blueprint. */
    private static ProcPiece savedBuiltAndFilled(String kind, int row, String... residents) {
        ProcPiece piece = ProcSites.placeSaved(kind, 400, row * 20);
        assertEquals(1, piece.ver);
        return builtAndFilled(piece, residents);
    }

    private static ProcPiece builtAndFilled(ProcPiece piece, String... residents) {
        assertTrue(ProcSites.built(piece) > 50, piece.kind + " built " + ProcSites.built(piece));
        Set<String> here = ProcSites.visit(piece);
        for (String r : residents) assertTrue(here.contains(r), piece.kind + ": " + here);
        return piece;
    }

    /** The block the piece left at (u, y, v) in its own frame. */
    private static Block blockAt(ProcPiece piece, int u, int y, int v) {
        return StandInLauncher.server().m_129783_().m_8055_(piece.frame.pos(u, y, v)).m_60734_();
    }

    @Test void butterflyMansion() { placedBuiltAndFilled("butterfly_mansion", 1, "NurseEntity"); }
    /** The rail on the porch edge stands where the open hall is cleared. */
    @Test
    void drumMansion() {
        assertEquals(Blocks.f_50479_, blockAt(placedBuiltAndFilled("drum_mansion", 2, "ghost"), 16, 1, 0));
    }
    @Test void fishingSpot() { placedBuiltAndFilled("fishing_spot", 3, "fisherman"); }
    @Test void hakujiDojo() { placedBuiltAndFilled("hakuji_dojo", 4, "old_master"); }
    @Test void mugenTrain() { placedBuiltAndFilled("mugen_train", 5, "old_man", "child"); }
    @Test void oldTrainingGround() { placedBuiltAndFilled("old_training_ground", 6, "muzan"); }
    @Test void paradiseTemple() { placedBuiltAndFilled("paradise_temple", 7, "believer"); }
    @Test void slumVillage() { placedBuiltAndFilled("slum_village", 8, "YoriichiEntity"); }
    @Test void smithVillage() { placedBuiltAndFilled("smith_village", 9, "SmithEntity", "coward"); }
    @Test void snowHut() { placedBuiltAndFilled("snow_hut", 10, "MasterEntity"); }
    @Test void spiderMountain() { placedBuiltAndFilled("spider_mountain", 11, "CaveSpider"); }
    /** The platform's edge posts stand where its interior is cleared. */
    @Test
    void drumMansionV1() {
        assertEquals(Blocks.f_50479_, blockAt(savedBuiltAndFilled("drum_mansion", 16), 10, 1, 2));
    }
    @Test void spiderMountainV1() { savedBuiltAndFilled("spider_mountain", 17, "CaveSpider"); }
    @Test void theater() { placedBuiltAndFilled("theater", 12, "musician"); }
    @Test void trainingGround() { placedBuiltAndFilled("training_thunder", 13, "MasterEntity", "kokushibo"); }
    @Test void ubuyashikiMansion() { placedBuiltAndFilled("ubuyashiki_mansion", 14, "UbuyashikiEntity"); }
    @Test void yuukaku() { placedBuiltAndFilled("yuukaku", 15, "lady", "orphan"); }

    /** I1: the self test's lookups by structure tag find a butterfly mansion, a smith village and a training ground. */
    @Test
    void structureTagsFindThePlacedKinds() {
        ServerLevel level = StandInLauncher.server().m_129783_();
        String[][] kindAndTag = {{"butterfly_mansion", "butterfly_mansion"}, {"smith_village", "smith_village"},
                {"training_water", "training_ground"}};
        for (int i = 0; i < kindAndTag.length; i++) {
            BlockPos at = ProcSites.place(kindAndTag[i][0], 600, i * 20).frame.pos(0, 0, 0);
            TagKey<Structure> tag = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("quavovia", kindAndTag[i][1]));
            BlockPos found = level.m_215011_(tag, at, 200, false);
            assertTrue(found != null && Math.abs(found.m_123341_() - at.m_123341_()) < 64
                    && Math.abs(found.m_123343_() - at.m_123343_()) < 64, kindAndTag[i][0] + " found at " + found);
        }
    }

    /** E6: a second pass of the director finds the residents already there and adds none. */
    @Test
    void residentsAreNeverDoubled() {
        ProcPiece train = ProcSites.place("mugen_train", 400, 360);
        ProcSites.visit(train);
        ProcSites.visit(train);
        ServerLevel level = StandInLauncher.server().m_129783_();
        assertEquals(1, level.m_6443_(QuestGiverEntity.class, StandInLauncher.player().m_20191_().m_82400_(120),
                g -> g.giver().equals("old_man")).size());
    }

    /** E6: the director sends Rui to a spider mountain at night until a slayer kills him; the lair then stays cleared. */
    @Test
    void ruiLeavesAClearedLairForGood() {
        ProcPiece mountain = ProcSites.place("spider_mountain", 400, 340);
        for (int row = 341; !SpiderMountain.hasRuiHouse(mountain.seed); row++) {
            mountain = ProcSites.place("spider_mountain", 400, row);
        }
        NpcSpawn.fresh("/krds family kamado water");
        ServerLevel level = StandInLauncher.server().m_129783_();
        level.m_8615_(18000L);
        List<Bosses.Rui> rui = List.of();
        for (int pass = 0; pass < 30 && rui.isEmpty(); pass++) {
            ProcSites.visit(mountain);
            rui = level.m_45976_(Bosses.Rui.class, StandInLauncher.player().m_20191_().m_82400_(60));
        }
        assertEquals(1, rui.size());
        NpcSpawn.holdNichirin();
        NpcSpawn.kill(rui.get(0));
        long lair = new ChunkPos(mountain.frame.ox() >> 4, mountain.frame.oz() >> 4).m_45588_();
        assertTrue(StructureProgress.get(StandInLauncher.server()).isCleared("spider_mountain", lair));
        for (int pass = 0; pass < 5; pass++) ProcSites.visit(mountain);
        assertTrue(level.m_45976_(Bosses.Rui.class, StandInLauncher.player().m_20191_().m_82400_(60)).isEmpty());
    }
}
