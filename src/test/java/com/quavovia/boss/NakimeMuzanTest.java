/*
 * Drives Nakime, Muzan, the Hand Demon, Nezuko and the hero visits on a running server through
 * StandInLauncher: each test issues /krds commands, advances ticks, then reads back chat lines,
 * entity health and flags, and CastleProgress. Progress flags, the selection, the player's
 * dimension and the wild Nakime slot outlive a test, so cleanUp resets them after each one.
 * Several checks save an entity to NBT and load it into a fresh one, to show that phase flags and
 * health survive a reload.
 */
package com.quavovia.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.entity.DemonEntity;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F3: Nakime, Muzan, the Hand Demon and the visits of Nezuko and the heroes. */
class NakimeMuzanTest {

    /**
     * Order matters here: leaveCastle brings the player out and clears the castle's mobs, then
     * clearMobs clears the rest. The selection and the wild Nakime slot are reset because tests
     * here start the one and fill the other.
     */
    @AfterEach
    void cleanUp() {
        new CastleTest().leaveCastle();
        new BossKindsTest().clearMobs();
        StandInLauncher.runLine("/krds selection reset");
        // Catches a player left in a dimension other than the overworld after leaving the castle.
        if (StandInLauncher.player().m_9236_().m_46472_() != Level.f_46428_) StandInLauncher.runLine("/krds home");
        CastleProgress.get(StandInLauncher.server()).setWildNakime(null);
    }

    /**
     * Distance on the ground plane only, so height differences from terrain don't count; a point 3
     * east and 4 south gives 5 at any y.
     */
    private static double horizontal(Entity a, Entity b) {
        return Math.hypot(a.m_20185_() - b.m_20185_(), a.m_20189_() - b.m_20189_());
    }

    /** F3: /krds nakime brings one wild Nakime; cut below 30% she awakens, can't be hurt, and pulls the slayer onto the castle stage. */
    @Test
    void wildNakimeAwakensAndPullsTheSlayerIntoTheCastle() {
        BossKindsTest.spawn("kamanue", BossEntity.class).m_146870_();
        ServerPlayer p = StandInLauncher.player();
        StandInLauncher.runLine("/krds nakime");
        NakimeEntity n = NakimeSpawner.current(StandInLauncher.server());
        assertNotNull(n);
        double d = horizontal(n, p);
        assertTrue(d >= 17.5 && d <= 30.5, "at " + d);
        assertTrue(StandInLauncher.runLine("/krds nakime").contains("[chat] Nakime is already here."));

        // Starts one point above the awaken threshold, so the single slash must carry her below
        // it; with a max of 200 and a ratio of 0.3 she would start at 61.
        n.m_21153_(n.m_21233_() * NakimeEntity.AWAKEN_RATIO + 1);
        BossKindsTest.slashAt(n);
        assertTrue(n.isAwakened());
        float hp = n.m_21223_();
        // Clearing the hurt cooldown means the refused 50-point hit is refused because she is
        // awakened, not because the slash just landed; both the false return and the unchanged
        // health are checked.
        n.f_19802_ = 0;
        assertFalse(n.m_6469_(p.m_269291_().m_269075_(p), 50f));
        assertEquals(hp, n.m_21223_());
        // Five ticks beyond AWAKEN_TICKS let the pull finish; a squared distance under 4 puts the
        // player within 2 blocks of STAGE.
        StandInLauncher.tick(NakimeEntity.AWAKEN_TICKS + 5);
        assertEquals(CastleTest.castle(), p.m_9236_());
        assertTrue(p.m_20183_().m_123331_(InfinityCastle.STAGE) < 4, "not on the stage: " + p.m_20183_());
        assertTrue(n.m_213877_());
        assertNull(NakimeSpawner.current(StandInLauncher.server()));
    }

    /** F3: with every Upper Moon slain, one Nakime (400 health) stays at the stage, her demons called at the slayer's level; her death collapses the castle and Muzan comes outside in deep night. */
    @Test
    void castleNakimeCollapsesTheCastleAndBringsMuzan() {
        CastleTest.enterAsSlayer();
        // Marks every Upper Moon slain; the 20 ticks let the director place the castle Nakime,
        // read back through lastCastleNakime.
        StandInLauncher.runLine("/krds progress complete");
        StandInLauncher.tick(20);
        NakimeEntity n = BossDirector.lastCastleNakime;
        assertTrue(n != null && n.m_6084_() && n.isCastleMode() && n.m_9236_() == CastleTest.castle());
        assertEquals(NakimeEntity.CASTLE_HEALTH, n.m_21233_());
        // A health of 250 under CASTLE_HEALTH, saved and loaded into a new entity, shows that
        // castle mode and current health persist.
        n.m_21153_(250f);
        NakimeEntity reloaded = ModEntities.NAKIME.get().m_20615_(CastleTest.castle());
        reloaded.m_20258_(n.m_20240_(new CompoundTag()));
        assertTrue(reloaded.isCastleMode());
        assertEquals(250f, reloaded.m_21223_());
        ServerPlayer p = StandInLauncher.player();
        StandInLauncher.tick(400);
        List<Entity> all = new ArrayList<>();
        CastleTest.castle().m_8583_().forEach(all::add);
        // Comparing against List.of(n) fails if the director added a second castle-mode Nakime or
        // replaced her during the 400 ticks.
        assertEquals(List.of(n), all.stream().filter(e -> e instanceof NakimeEntity k && k.isCastleMode()).toList());
        assertTrue(Math.abs(n.m_20186_() - InfinityCastle.STAGE.m_123342_()) <= 3, "Nakime at y=" + n.m_20186_());
        // the castle's own demons go, so her call isn't refused for a crowd (6 within 24)
        CastleTest.castle().m_45976_(DemonEntity.class, n.m_20191_().m_82400_(24)).forEach(Entity::m_146870_);
        // The snapshot in all was taken before this call, so removeIf leaves only the demons she
        // calls; each must stand at the slayer's block y.
        n.useAbility(p, 0);
        List<DemonEntity> called = CastleTest.castle().m_45976_(DemonEntity.class, p.m_20191_().m_82400_(6));
        called.removeIf(all::contains);
        assertFalse(called.isEmpty());
        for (DemonEntity d : called) assertEquals(p.m_20183_().m_123342_(), d.m_20186_(), "demon at y=" + d.m_20186_());
        n.m_21153_(1f);
        BossKindsTest.slashAt(n);
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] The Infinity Castle is collapsing!"), told.toString());
        assertTrue(told.contains("[chat] Muzan Kibutsuji has appeared!"), told.toString());
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertTrue(CastleProgress.get(StandInLauncher.server()).castleNakimeSlain());
        MuzanEntity m = BossDirector.lastMuzan;
        assertTrue(m.m_6084_() && m.m_9236_() == p.m_9236_() && m.m_20270_(p) < 16);
        // Checked modulo a 24000-tick day, so any day count passes as long as the clock sits at
        // 18000.
        assertEquals(18000, p.m_284548_().m_46468_() % 24000);
    }

    /** F3: Muzan comes once; his true form shows below half, he splits below a fifth, and cutting him down ends the night for 100 points. */
    @Test
    void muzanPhasesAndEnding() {
        BossKindsTest.spawn("kamanue", BossEntity.class).m_146870_();
        StandInLauncher.runLine("/krds progress reset");
        ServerPlayer p = StandInLauncher.player();
        // 5000 is daytime; the summon must move the clock to 18000, with 20 ticks of slack.
        p.m_284548_().m_8615_(5000);
        assertTrue(StandInLauncher.runLine("/krds muzan").contains("[chat] Muzan Kibutsuji has appeared!"));
        assertTrue(p.m_284548_().m_46468_() >= 18000 && p.m_284548_().m_46468_() <= 18020, "deep night");
        // A second summon must not add another Muzan within 64 blocks.
        StandInLauncher.runLine("/krds muzan");
        assertEquals(1, p.m_284548_().m_45976_(MuzanEntity.class, p.m_20191_().m_82400_(64)).size());
        MuzanEntity m = BossDirector.lastMuzan;
        // 0.4 of max is below half, so true form; 0.15 is below a fifth, so the split; 20 ticks
        // each let his tick react.
        m.m_21153_(m.m_21233_() * 0.4f);
        StandInLauncher.tick(20);
        assertTrue(m.trueForm());
        m.m_21153_(m.m_21233_() * 0.15f);
        StandInLauncher.tick(20);
        assertTrue(m.splitDone());
        MuzanEntity reloaded = ModEntities.MUZAN.get().m_20615_(p.m_284548_());
        reloaded.m_20258_(m.m_20240_(new CompoundTag()));
        assertTrue(reloaded.trueForm() && reloaded.splitDone());
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] Muzan reveals his true form!") && told.contains("[chat] Muzan's body tears itself apart!"), told.toString());

        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        // Points are read before the kill, and the check allows at least 100 more.
        int points = d.killPoints();
        m.m_21153_(1f);
        BossKindsTest.slashAt(m);
        assertTrue(m.finished());
        assertEquals(3, DeathFx.last);
        assertTrue(d.killPoints() >= points + 100);
        assertTrue(StandInLauncher.told().contains("[chat] Dawn breaks. Muzan is gone, and the long night is over."));
        assertTrue(StandInLauncher.runLine("/krds muzan").contains("[chat] Muzan has already been slain."));
    }

    /** F3: with no slayer near him for ten seconds, Muzan escapes and Nakime must be found again. */
    @Test
    void muzanEscapesWithoutSlayers() {
        BossKindsTest.spawn("kamanue", BossEntity.class).m_146870_();
        StandInLauncher.runLine("/krds progress reset");
        // Setting the flag lets the escape be seen clearing it; /krds demon leaves no slayer near
        // him for GIVE_UP_SECONDS plus one second of ticks.
        CastleProgress.get(StandInLauncher.server()).setCastleNakimeSlain(true);
        StandInLauncher.runLine("/krds muzan");
        MuzanEntity m = BossDirector.lastMuzan;
        StandInLauncher.runLine("/krds demon");
        StandInLauncher.tick(20 * (MuzanEntity.GIVE_UP_SECONDS + 1));
        assertTrue(m.m_213877_());
        assertTrue(StandInLauncher.told().contains("[chat] Muzan has escaped into the shadows..."));
        assertFalse(CastleProgress.get(StandInLauncher.server()).castleNakimeSlain());
    }

    /** F3: a quarter into the Final Selection the Hand Demon crawls out once, 16-20 blocks away, and guards with its arms. */
    @Test
    void handDemonAppearsOnceInTheSelection() {
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family kamado water");
        StandInLauncher.openScreen(null);
        StandInLauncher.runLine("/krds selection start");
        ServerPlayer p = StandInLauncher.player();
        // Older Hand Demons within 256 blocks are removed, so the later count of one sees only the
        // new arrival.
        for (HandDemon old : p.m_284548_().m_45976_(HandDemon.class, p.m_20191_().m_82400_(256))) old.m_146870_();
        ServerLevel overworld = StandInLauncher.server().m_129783_();
        // Jumps the overworld clock forward by HAND_DEMON_AT; 20 ticks bring the message, 20 more
        // the demon.
        overworld.setGameTime(overworld.m_46467_() + TrialLogic.HAND_DEMON_AT);
        StandInLauncher.tick(20);
        assertTrue(StandInLauncher.told().contains("[chat] A huge demon covered in hands crawls out of the ground!"));
        StandInLauncher.tick(20);
        List<HandDemon> hands = p.m_284548_().m_45976_(HandDemon.class, p.m_20191_().m_82400_(64));
        assertEquals(1, hands.size());
        HandDemon h = hands.get(0);
        // Timer 0 counts as unguarded, so this hit measures full damage.
        h.setGuardTimer(0);
        float open = h.m_21223_();
        h.m_6469_(p.m_269291_().m_269075_(p), 20f);
        open -= h.m_21223_();
        int guardSeconds = 0;
        // Counts the timer values in one cycle that guard; the count must equal GUARD_SECONDS.
        for (int t = 0; t < HandDemon.GUARD_EVERY; t++) {
            h.setGuardTimer(t);
            if (h.guarding()) guardSeconds++;
        }
        assertEquals(HandDemon.GUARD_SECONDS, guardSeconds);
        // The cycle's last value is inside the guard window.
        h.setGuardTimer(HandDemon.GUARD_EVERY - 1);
        assertTrue(h.guarding());
        h.f_19802_ = 0;
        float guarded = h.m_21223_();
        h.m_6469_(p.m_269291_().m_269075_(p), 20f);
        guarded -= h.m_21223_();
        // A guarded hit must take about half; if open damage is 8, guarded must fall between 3.2
        // and 4.8.
        assertEquals(open * 0.5f, guarded, open * 0.1f);
    }

    /** F3: /krds nezuko brings Nezuko 24-40 blocks away, once; a hero visits the overworld, once. */
    @Test
    void nezukoAndHeroesVisitOnce() {
        BossKindsTest.spawn("kamanue", BossEntity.class).m_146870_();
        ServerPlayer p = StandInLauncher.player();
        StandInLauncher.runLine("/krds nezuko");
        List<NezukoEntity> nezuko = p.m_284548_().m_45976_(NezukoEntity.class, p.m_20191_().m_82400_(64));
        assertEquals(1, nezuko.size());
        double d = horizontal(nezuko.get(0), p);
        // 21.5 to 42.5 blocks horizontally; the repeat command must not bring a second Nezuko.
        assertTrue(d >= 21.5 && d <= 42.5, "at " + d);
        StandInLauncher.runLine("/krds nezuko");
        assertEquals(1, p.m_284548_().m_45976_(NezukoEntity.class, p.m_20191_().m_82400_(64)).size());

        HeroSlayerEntity hero = BossDirector.trySpawnHero(p, ModEntities.heroes().get(0).get());
        assertNotNull(hero);
        // The first hero arrives; a second, of another kind, is refused while one is present.
        assertNull(BossDirector.trySpawnHero(p, ModEntities.heroes().get(1).get()));
    }
}
