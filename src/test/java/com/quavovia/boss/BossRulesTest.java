package com.quavovia.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.demon.InfinityCastle;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F1: the common boss rules and the wild bosses of the director. */
class BossRulesTest {

    @AfterEach
    void clearMobs() {
        new BossKindsTest().clearMobs();
        StandInLauncher.runLine("/krds progress reset");
    }

    /** What a player hit of 20 takes off the boss, holding what is in hand (the regen pause noted). */
    private static float hit(BossEntity b, ItemStack inHand) {
        ServerPlayer p = StandInLauncher.player();
        p.m_21008_(InteractionHand.MAIN_HAND, inHand);
        b.f_19802_ = 0;
        b.noRegenTicks = 0;
        b.m_21153_(b.m_21233_());
        b.m_6469_(p.m_269291_().m_269075_(p), 20f);
        return b.m_21233_() - b.m_21223_();
    }

    /** F1: ordinary blows are cut to 0.3 (Lower Moons), 0.15 (Upper Moons) and 0.1 (Muzan); only nichirin pauses regeneration. */
    @Test
    void nichirinLawScalesOrdinaryBlows() {
        for (String id : List.of("kamanue", "akaza", "muzan")) {
            BossEntity b = BossKindsTest.spawn(id, BossEntity.class);
            float blade = hit(b, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
            assertEquals(100, b.noRegenTicks);
            float bare = hit(b, ItemStack.f_41583_);
            assertEquals(0, b.noRegenTicks, id);
            assertTrue(bare > 0 && bare <= blade * b.kind().nonNichirinMult(), id + ": " + bare + " of " + blade);
        }
    }

    /** F1: a demon player's blows never hurt a boss. */
    @Test
    void demonsCannotHurtBosses() {
        BossEntity b = BossKindsTest.spawn("kamanue", BossEntity.class);
        StandInLauncher.runLine("/krds demon");
        assertEquals(0f, hit(b, new ItemStack(ModItems.NICHIRIN_SWORD.get())));
    }

    /** F1: only Muzan shows his boss bar as soon as he is seen. */
    @Test
    void onlyMuzanShowsTheBossBar() {
        ServerPlayer p = StandInLauncher.player();
        BossEntity akaza = BossKindsTest.spawn("akaza", BossEntity.class);
        assertFalse(p.bossBars.contains(akaza.bossBar));
        BossEntity muzan = BossKindsTest.spawn("muzan", BossEntity.class);
        assertTrue(p.bossBars.contains(muzan.bossBar));
    }

    /** F1: a slain Upper Moon is announced with the count, marks its chamber, drops scarlet ore and darkens the finale; a Lower Moon is announced with a lesser finale. */
    @Test
    void slainMoonsAreAnnouncedAndCounted() {
        StandInLauncher.runLine("/krds progress reset");
        BossEntity akaza = BossKindsTest.spawn("akaza", BossEntity.class);
        akaza.m_21153_(1f);
        BossKindsTest.cut(akaza);
        assertFalse(akaza.m_6084_());
        assertTrue(StandInLauncher.told().contains("[chat] Akaza has been slain! Upper Moons slain: 1"));
        CastleProgress prog = CastleProgress.get(StandInLauncher.server());
        assertTrue(prog.upperMoonSlain(InfinityCastle.Chamber.UPPER_3.ordinal()));
        assertEquals(1, prog.slainCount());
        assertEquals(2, DeathFx.last);
        assertTrue(StandInLauncher.player().m_21023_(MobEffects.f_216964_), "no darkness after an Upper Moon falls");
        assertTrue(akaza.m_9236_().m_45976_(ItemEntity.class, akaza.m_20191_().m_82400_(4)).stream()
                .anyMatch(i -> i.m_32055_().m_150930_(ModItems.SCARLET_CRYSTAL.get()) && i.m_32055_().m_41613_() == 3));

        BossEntity kamanue = BossKindsTest.spawn("kamanue", BossEntity.class);
        kamanue.m_21153_(1f);
        BossKindsTest.cut(kamanue);
        assertTrue(StandInLauncher.told().contains("[chat] Kamanue has been slain!"));
        assertEquals(1, DeathFx.last);
        assertFalse(StandInLauncher.player().m_21023_(MobEffects.f_216964_));
    }

    /** F1: an unhomed Lower Moon flees the daylight and frees the wild slot; a homed one stays. */
    @Test
    void lowerMoonsFleeTheDay() {
        BossEntity b = BossKindsTest.spawn("kamanue", BossEntity.class);
        StandInLauncher.runLine("/krds boss mukago");
        BossEntity homed = b.m_9236_().m_45976_(Bosses.Mukago.class, b.m_20191_().m_82400_(24)).get(0);
        homed.setHome("spider_mountain", new com.quavovia.world.proc.Frame(0, 69, 0, 0), 1L);
        CastleProgress.get(StandInLauncher.server()).setWildLowerMoon(b.m_20148_());
        b.m_6021_(homed.m_20185_() + 2, homed.m_20186_(), homed.m_20189_());
        StandInLauncher.player().m_284548_().m_8615_(6000);
        StandInLauncher.tick(40);
        assertFalse(b.m_6084_());
        assertTrue(homed.m_6084_());
        assertNull(CastleProgress.get(StandInLauncher.server()).wildLowerMoon());
        assertTrue(StandInLauncher.told().contains("[chat] Kamanue has fled into the darkness."));
    }

    /** F1: at night the director brings one wild demon 18-26 blocks from a slayer who passed the selection, and none by day or to others. */
    @Test
    void directorBringsOneWildDemonAtNight() {
        ServerPlayer p = StandInLauncher.player();
        BossKindsTest.spawn("kamanue", BossEntity.class).m_146870_();
        CastleProgress.get(StandInLauncher.server()).setWildLowerMoon(null);
        for (int i = 0; i < 400; i++) BossDirector.lowerMoonTick(StandInLauncher.server());
        assertNull(BossDirector.currentLowerMoon(StandInLauncher.server()), "came to a slayer without the selection");

        StandInLauncher.runLine("/krds selection pass");
        p.m_284548_().m_8615_(6000);
        for (int i = 0; i < 400; i++) BossDirector.lowerMoonTick(StandInLauncher.server());
        assertNull(BossDirector.currentLowerMoon(StandInLauncher.server()), "came by day");

        p.m_284548_().m_8615_(18000);
        StandInLauncher.told();
        for (int i = 0; i < 400 && BossDirector.currentLowerMoon(StandInLauncher.server()) == null; i++) {
            BossDirector.lowerMoonTick(StandInLauncher.server());
        }
        BossEntity b = BossDirector.currentLowerMoon(StandInLauncher.server());
        assertNotNull(b);
        double d = Math.hypot(b.m_20185_() - p.m_20185_(), b.m_20189_() - p.m_20189_());
        assertTrue(d >= 15.5 && d <= 28.5, "at " + d);
        assertTrue(StandInLauncher.told().stream().anyMatch(l -> l.contains(b.m_5446_().getString() + "!")));
        assertNull(BossDirector.trySpawnLowerMoon(p, BossKind.KAMANUE), "a second wild demon");

        b.m_146870_();
        BossEntity susamaru = BossDirector.trySpawnLowerMoon(p, BossKind.SUSAMARU);
        assertNotNull(susamaru);
        assertEquals(BossKind.YAHABA, BossDirector.lastPartner.kind());
    }
}
