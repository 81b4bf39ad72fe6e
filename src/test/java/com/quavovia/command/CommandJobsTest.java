/*
 * Runs each /krds trainer command through StandInLauncher.runLine and checks its effect on the
 * player's SlayerData, on the world and on the chat and action-bar lines the command returns.
 * Every test calls setUp, which sends the player to the overworld spawn, discards nearby entities
 * and resets the character before running the test's own lines. rememberEntities and cleanUp
 * bracket each test, so only entities the test spawned in the four tracked levels are discarded,
 * and castle progress, inventory, mission, selection trial and position are put back. Tests that
 * spawn bosses call nightAndUnhurt first.
 */
package com.quavovia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.boss.BossEntity;
import com.quavovia.boss.Bosses;
import com.quavovia.boss.CastleProgress;
import com.quavovia.boss.CastleRooms;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerRank;
import com.quavovia.data.Stat;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModItems;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A2–A9: the /krds trainer commands, typed by the player at the start. */
class CommandJobsTest {

    /**
     * The four levels whose entities are recorded before and swept after each test; a level left
     * out here would keep whatever a test spawned in it.
     */
    private static final List<ResourceKey<Level>> LEVELS = List.of(Level.OVERWORLD,
            ModDimensions.YOKO_MOUNTAIN, ModDimensions.FINAL_SELECTION, ModDimensions.INFINITY_CASTLE);
    /**
     * JUnit makes a new instance for each test by default, so this set holds only the entities
     * present just before the current test.
     */
    private final Set<Entity> before = new HashSet<>();

    @BeforeEach
    void rememberEntities() {
        // Records every entity already in each tracked level, so cleanUp can tell them from ones
        // the test created.
        for (ResourceKey<Level> key : LEVELS) StandInLauncher.server().m_129880_(key).m_8583_().forEach(before::add);
    }

    /** What the test spawned leaves; the player goes home unhurt, with empty hands and no mission or trial. */
    @AfterEach
    void cleanUp() {
        ServerPlayer p = StandInLauncher.player();
        for (ResourceKey<Level> key : LEVELS) {
            // The entities are copied into a list first, so discarding them does not happen while
            // the level's own iterable is being walked.
            List<Entity> all = new ArrayList<>();
            StandInLauncher.server().m_129880_(key).m_8583_().forEach(all::add);
            // Only entities missing from the recorded set are discarded, and never the player.
            for (Entity e : all) if (e != p && !before.contains(e)) e.m_146870_();
        }
        // Undoes /krds progress complete, the Muzan-slain flag and any other state that tests
        // leave on the server-wide castle progress.
        CastleProgress.get(StandInLauncher.server()).reset();
        p.m_150109_().m_6211_();
        // Mission and trial are cleared by command before /krds home brings the player back to the
        // overworld spawn.
        StandInLauncher.runLine("/krds mission clear");
        StandInLauncher.runLine("/krds selection reset");
        StandInLauncher.runLine("/krds home");
        // Clears the flag that nightAndUnhurt sets; the next line completes the unhurt part of the
        // cleanup.
        p.m_150110_().f_35934_ = false;
        p.m_21153_(p.m_21233_());
    }

    /** The player at the overworld spawn, with what earlier tests left there gone, reset, after the given lines, with no screen open. */
    private static SlayerData setUp(String... lines) {
        // Home comes first, so the 160-block sweep below happens around the overworld spawn and
        // not wherever the last test left the player.
        StandInLauncher.runLine("/krds home");
        // Unlike cleanUp, this discards any entity near the player, including ones older than the
        // current test.
        for (Entity e : near(Entity.class, 160)) if (e != StandInLauncher.player()) e.m_146870_();
        StandInLauncher.runLine("/krds reset");
        for (String line : lines) StandInLauncher.runLine(line);
        // /krds reset opens the faction picker, as FactionChoiceTest shows, so the screen is
        // closed before the test runs its own commands.
        StandInLauncher.openScreen(null);
        // Drains the recorded messages, so later reads of StandInLauncher.told() hold only what
        // the test itself caused.
        StandInLauncher.told();
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** Night in the overworld (bosses flee the sun) and a player they cannot hurt. */
    private static void nightAndUnhurt() {
        // 18000 ticks into the day is midnight in Minecraft time, so bosses spawned next are not
        // driven off by daylight.
        StandInLauncher.server().m_129783_().m_8615_(18000L);
        // Set back to false in cleanUp.
        StandInLauncher.player().m_150110_().f_35934_ = true;
    }

    private static <T extends Entity> List<T> near(Class<T> type, double radius) {
        ServerPlayer p = StandInLauncher.player();
        // Searches the player's current level in a box built from the player's block position and
        // the given radius.
        return p.m_284548_().m_45976_(type, new AABB(p.m_20183_()).m_82400_(radius));
    }

    private static boolean in(ResourceKey<Level> dim) {
        // Dimension keys are compared by reference, which relies on the level reporting the same
        // key instances held in Level and ModDimensions.
        return StandInLauncher.player().m_9236_().m_46472_() == dim;
    }

    /** A2: /krds demon with an art makes the player a demon with that blood art, and makes it night. */
    @Test
    void demonWithArt() {
        // The family line makes the player a slayer first, so the command is seen converting an
        // existing character.
        setUp("/krds family kamado water");
        List<String> told = StandInLauncher.runLine("/krds demon thread");
        SlayerData d = ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
        assertEquals(Faction.DEMON, d.faction());
        assertEquals(BloodArt.THREAD, d.bloodArt());
        assertTrue(told.contains("[chat] You have become a demon."), told.toString());
        assertTrue(told.contains("[chat] Your blood art awakens: Thread"), told.toString());
        ServerLevel overworld = StandInLauncher.server().m_129783_();
        assertTrue(DemonLogic.isNight(overworld, overworld.m_46468_()));
    }

    /** A3: stat points are set, a stat reset refunds the spent points, and feeding a demon ranks it up. */
    @Test
    void statPointsResetAndFeed() {
        SlayerData d = setUp("/krds demon");
        StandInLauncher.runLine("/krds statpoints 4");
        assertEquals(4, d.statPoints());
        // Strength is written straight into the data without spending points, yet the reset
        // refunds it: 4 unspent plus 3 refunded gives the 7 checked below.
        d.setStat(Stat.STRENGTH, 3);
        StandInLauncher.runLine("/krds statreset");
        assertEquals(0, d.stat(Stat.STRENGTH));
        assertEquals(7, d.statPoints());

        // 100 kill points are expected to reach the first demon rank, whose health bonus lifts max
        // health above the default 20.
        List<String> told = StandInLauncher.runLine("/krds feed 100");
        assertEquals(100, d.killPoints());
        assertTrue(told.contains("[chat] You have risen to Lower Moon 6!"), told.toString());
        assertTrue(StandInLauncher.player().m_21233_() > 20f, "rank health");
    }

    /** A4: gourd, unlockall, breath, grade (sword in hand) and rank set what they name. */
    @Test
    void gourdUnlockBreathGradeRank() {
        SlayerData d = setUp("/krds family kamado water");
        List<String> told = StandInLauncher.runLine("/krds gourd 3");
        assertEquals(3, d.gourdLevel());
        assertTrue(told.contains("[chat] Gourd level set to 3."), told.toString());
        // unlockall is checked through three effects: gourd level 5, 999 uses recorded for form
        // index 15, and breath filled to the maximum.
        StandInLauncher.runLine("/krds unlockall");
        assertEquals(5, d.gourdLevel());
        assertEquals(999, d.formUses(15));
        assertEquals(d.maxBreath(), d.breath(), 0.01f);
        // Breath is only checked to be under half the maximum, leaving room for regeneration
        // before the read.
        StandInLauncher.runLine("/krds breath 10");
        assertTrue(d.breath() < d.maxBreath() / 2, "breath set to 10, then 20 ticks of regeneration");

        ItemStack sword = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        // The command writes the grade onto this very stack, so the same ItemStack object is read
        // back afterwards.
        StandInLauncher.player().m_21008_(InteractionHand.MAIN_HAND, sword);
        told = StandInLauncher.runLine("/krds grade 4");
        assertEquals(4, NichirinSwordItem.getGrade(sword));
        assertTrue(told.contains("[chat] Sword grade set to Legendary."), told.toString());

        told = StandInLauncher.runLine("/krds rank hashira");
        assertEquals(SlayerRank.HASHIRA, d.rank());
        assertTrue(told.contains("[chat] Rank set to Hashira."), told.toString());
        // Setting a rank by command must not mark an Upper Moon as slain, even after passing
        // through Hashira.
        StandInLauncher.runLine("/krds rank kinoe");
        assertEquals(SlayerRank.KINOE, d.rank());
        assertFalse(d.upperMoonSlain());
    }

    /** A4: grade with no sword in the main hand says hold_sword; an unknown rank changes nothing. */
    @Test
    void gradeWithoutSwordAndUnknownRank() {
        SlayerData d = setUp("/krds family kamado water");
        ItemStack sword = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        // The sword sits only in the off hand, which the command must not accept.
        StandInLauncher.player().m_21008_(InteractionHand.OFF_HAND, sword);
        List<String> told = StandInLauncher.runLine("/krds grade 2");
        assertTrue(told.contains("[chat] Hold a nichirin sword in your main hand."), told.toString());
        assertEquals(0, NichirinSwordItem.getGrade(sword));
        StandInLauncher.runLine("/krds rank nobody");
        // Mizunoto is the rank the character holds after reset and family, so an unknown name
        // leaves it in place.
        assertEquals(SlayerRank.MIZUNOTO, d.rank());
    }

    /** A5: selection start takes a slayer into the Final Selection, pass brings them home rewarded, reset clears it. */
    @Test
    void selectionStartPassReset() {
        SlayerData d = setUp("/krds family kamado water");
        List<String> told = StandInLauncher.runLine("/krds selection start");
        assertTrue(in(ModDimensions.FINAL_SELECTION));
        assertTrue(d.trialActive());
        assertTrue(told.contains("[chat] The Final Selection begins. Survive until the time runs out!"), told.toString());

        told = StandInLauncher.runLine("/krds selection pass");
        assertTrue(in(Level.OVERWORLD));
        assertTrue(d.passedSelection());
        assertTrue(told.contains("[chat] You survived the Final Selection!"), told.toString());
        // The reward for passing includes at least one nichirin sword in the inventory.
        assertTrue(StandInLauncher.player().m_150109_().m_18947_(ModItems.NICHIRIN_SWORD.get()) > 0);

        // Reset clears both the pass and any running trial; cleanUp repeats it after every test.
        StandInLauncher.runLine("/krds selection reset");
        assertFalse(d.passedSelection());
        assertFalse(d.trialActive());
    }

    /** A5: a player who is not a slayer is refused the Final Selection and stays where they are. */
    @Test
    void selectionRefusedToNonSlayer() {
        // With no lines after the reset, the player has no faction and so is neither slayer nor
        // demon.
        SlayerData d = setUp();
        List<String> told = StandInLauncher.runLine("/krds selection start");
        assertTrue(told.contains("[actionbar] Only slayer candidates may take the Final Selection."), told.toString());
        assertTrue(in(Level.OVERWORLD));
        assertFalse(d.trialActive());
    }

    /** A6: mission assign sends the crow with a horde mission; mission clear drops it. */
    @Test
    void missionAssignAndClear() {
        SlayerData d = setUp("/krds family kamado water");
        List<String> told = StandInLauncher.runLine("/krds mission assign");
        assertTrue(d.missionActive());
        // Only the start of the crow's line is fixed; whatever follows "Demons at " is not
        // checked.
        assertTrue(told.stream().anyMatch(l -> l.startsWith("[chat] Crow: Caw! Demons at ")), told.toString());
        StandInLauncher.runLine("/krds mission clear");
        assertFalse(d.missionActive());
    }

    /** A6: structmission says no_structure where none is near, and sends the player to a spider mountain once one stands there. */
    @Test
    void structMissionNeedsAStructure() {
        SlayerData d = setUp("/krds family kamado water");
        ServerPlayer p = StandInLauncher.player();
        // Moving the player hundreds of thousands of blocks out puts them where no spider mountain
        // stands yet, so the first request must find nothing.
        p.m_6021_(-300000.5, p.m_20186_(), 300000.5);
        List<String> told = StandInLauncher.runLine("/krds structmission spider");
        assertTrue(told.contains("[chat] No such structure was found nearby."), told.toString());
        assertFalse(d.missionActive());

        ServerLevel level = p.m_284548_();
        // The structure is looked up in the level's registry under the quavovia:spider_mountain
        // id.
        Structure spider = level.m_9598_().m_175515_(Registries.f_256944_)
                .m_7745_(new ResourceLocation("quavovia", "spider_mountain"));
        // -300000 >> 4 is -18750 and 300000 >> 4 is 18750, chunk coordinates next to the player;
        // cx then moves one chunk along +x at a time until a placement reports success.
        int cx = -300000 >> 4;
        while (!level.placeStructure(spider, new ChunkPos(cx, 300000 >> 4)).m_73603_()) cx++;
        told = StandInLauncher.runLine("/krds structmission spider");
        assertTrue(told.stream().anyMatch(l -> l.startsWith("[chat] Crow: Caw! Demons nest on a spider mountain at ")),
                told.toString());
        assertTrue(d.missionActive());
        // A structure mission is recorded with mission kind 1.
        assertEquals(1, d.missionKind());
    }

    /** A7: /krds boss daki spawns Daki and Gyutaro together, partnered. */
    @Test
    void bossDakiComesWithGyutaro() {
        setUp("/krds family kamado water");
        // Night and a player the boss cannot hurt keep the fight from ending or the boss from
        // fleeing before it is counted.
        nightAndUnhurt();
        StandInLauncher.runLine("/krds boss daki");
        List<Bosses.Daki> daki = near(Bosses.Daki.class, 16);
        assertEquals(1, daki.size());
        assertInstanceOf(Bosses.Gyutaro.class, daki.get(0).partner());
    }

    /** A7: an unknown boss spawns nothing. */
    @Test
    void unknownBossSpawnsNothing() {
        setUp("/krds family kamado water");
        nightAndUnhurt();
        StandInLauncher.runLine("/krds boss nobody");
        // Any BossEntity within 16 blocks would count, so this shows that no boss of any kind
        // appeared.
        assertTrue(near(BossEntity.class, 16).isEmpty());
    }

    /** A7: nakime, nezuko and muzan spawn near the player; a second Nakime and a slain Muzan are refused. */
    @Test
    void nakimeNezukoMuzan() {
        setUp("/krds family kamado water");
        nightAndUnhurt();
        StandInLauncher.runLine("/krds nakime");
        // Each spawned entity is searched at its own radius (40, 48, 16), wide enough for where
        // that command places it.
        assertEquals(1, near(NakimeEntity.class, 40).size());
        List<String> told = StandInLauncher.runLine("/krds nakime");
        assertTrue(told.contains("[chat] Nakime is already here."), told.toString());
        StandInLauncher.runLine("/krds nezuko");
        assertEquals(1, near(NezukoEntity.class, 48).size());
        told = StandInLauncher.runLine("/krds muzan");
        assertTrue(told.contains("[chat] Muzan Kibutsuji has appeared!"), told.toString());
        assertEquals(1, near(MuzanEntity.class, 16).size());
        // Marks Muzan slain directly on the server's castle progress, which cleanUp resets.
        CastleProgress.get(StandInLauncher.server()).setMuzanSlain(true);
        told = StandInLauncher.runLine("/krds muzan");
        assertTrue(told.contains("[chat] Muzan has already been slain."), told.toString());
    }

    /** A8: progress complete/reset, castle in and out, a trap inside only, and castlerooms unlocking the rooms. */
    @Test
    void castleProgressTrapAndRooms() {
        setUp("/krds family kamado water");
        nightAndUnhurt();
        MinecraftServer server = StandInLauncher.server();
        // Both progress complete and progress reset are read back through allUpperMoonsSlain.
        StandInLauncher.runLine("/krds progress complete");
        assertTrue(CastleProgress.get(server).allUpperMoonsSlain());
        List<String> told = StandInLauncher.runLine("/krds progress reset");
        assertFalse(CastleProgress.get(server).allUpperMoonsSlain());
        assertTrue(told.contains("[chat] Castle progress reset."), told.toString());

        told = StandInLauncher.runLine("/krds castletrap");
        // Outside the castle the trap message must not appear, even though the command still runs.
        assertFalse(told.contains("[actionbar] A trap springs in the Infinity Castle!"), "no trap outside the castle");
        StandInLauncher.runLine("/krds castle");
        assertTrue(in(ModDimensions.INFINITY_CASTLE));
        told = StandInLauncher.runLine("/krds castletrap");
        assertTrue(told.contains("[actionbar] A trap springs in the Infinity Castle!"), told.toString());
        CastleRooms rooms = CastleRooms.get(server.m_129880_(ModDimensions.INFINITY_CASTLE));
        // The room seals some ticks after the trap, so the loop polls in steps of 10 ticks for up
        // to 200 ticks until a locked key appears.
        for (int t = 0; t < 200 && rooms.lockedKeys().length == 0; t += 10) StandInLauncher.tick(10);
        assertTrue(rooms.lockedKeys().length > 0, "the trap's room sealed");
        StandInLauncher.runLine("/krds castlerooms");
        assertEquals(0, rooms.lockedKeys().length);
        // A second /krds castle, run from inside the castle, takes the player back to the
        // overworld.
        StandInLauncher.runLine("/krds castle");
        assertTrue(in(Level.OVERWORLD));
    }

    /** A9: yoko takes the player to Yoko Mountain on a safe block; home brings them to the overworld spawn. */
    @Test
    void yokoAndHome() {
        setUp("/krds family kamado water");
        StandInLauncher.runLine("/krds yoko");
        ServerPlayer p = StandInLauncher.player();
        assertTrue(in(ModDimensions.YOKO_MOUNTAIN));
        BlockPos feet = p.m_20183_();
        // The block at the feet and the one above must both pass this check, and the block
        // underfoot must fail it.
        assertTrue(p.m_9236_().m_8055_(feet).m_60795_() && p.m_9236_().m_8055_(feet.m_7494_()).m_60795_());
        assertFalse(p.m_9236_().m_8055_(feet.m_7495_()).m_60795_());
        StandInLauncher.runLine("/krds home");
        assertTrue(in(Level.OVERWORLD));
        BlockPos spawn = StandInLauncher.server().m_129783_().m_220360_();
        // Home puts the player at the centre of the spawn block: its x and z plus 0.5.
        assertEquals(spawn.m_123341_() + 0.5, p.m_20185_(), 0.01);
        assertEquals(spawn.m_123343_() + 0.5, p.m_20189_(), 0.01);
    }

    /** A9, A5: with a dimension missing, yoko says no_dimension and the selection runs where the player stands. */
    @Test
    @SuppressWarnings("unchecked")
    void missingDimension() throws Exception {
        SlayerData d = setUp("/krds family kamado water");
        // A world whose data lacks the two dimensions: their levels leave the server's map for this test.
        Field f = MinecraftServer.class.getDeclaredField("levels");
        f.setAccessible(true);
        Map<ResourceKey<Level>, ServerLevel> levels = (Map<ResourceKey<Level>, ServerLevel>) f.get(StandInLauncher.server());
        // A copy taken before removal, keeping the map's order, so the finally block can restore
        // every level.
        Map<ResourceKey<Level>, ServerLevel> all = new LinkedHashMap<>(levels);
        levels.remove(ModDimensions.YOKO_MOUNTAIN);
        levels.remove(ModDimensions.FINAL_SELECTION);
        try {
            List<String> told = StandInLauncher.runLine("/krds yoko");
            assertTrue(told.contains("[chat] That dimension is not loaded."), told.toString());
            assertTrue(in(Level.OVERWORLD));
            // With the Final Selection level gone, the trial still starts but the player stays in
            // the overworld.
            StandInLauncher.runLine("/krds selection start");
            assertTrue(d.trialActive());
            assertTrue(in(Level.OVERWORLD));
        } finally {
            // The server's own map is refilled in place from the copy, and being in finally this
            // happens even when an assertion above fails.
            levels.clear();
            levels.putAll(all);
        }
    }

    /** A1, A6: a player without data: family does nothing, structmission says no_structure. */
    @Test
    void playerWithoutData() {
        // d is fetched before the capability is invalidated, so it still refers to the original
        // data and shows the family command never reached it.
        SlayerData d = setUp("/krds family kamado water");
        ServerPlayer p = StandInLauncher.player();
        // Forge's invalidateCaps leaves capability lookups empty, so the commands below see a
        // player without data; reviveCaps in the finally brings them back.
        p.invalidateCaps();
        List<String> told;
        try {
            told = StandInLauncher.runLine("/krds family rengoku");
            assertFalse(told.stream().anyMatch(l -> l.startsWith("[chat] Family set")), told.toString());
            told = StandInLauncher.runLine("/krds structmission spider");
        } finally {
            p.reviveCaps();
        }
        // Asserted after the finally, so capabilities are revived before any failure is reported.
        assertTrue(told.contains("[chat] No such structure was found nearby."), told.toString());
        assertSame(Family.KAMADO, d.family());
        assertNotNull(d.breathing());
    }
}
