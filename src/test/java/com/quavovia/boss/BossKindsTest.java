package com.quavovia.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F1: every boss class, spawned by /krds boss at night, takes a slayer's nichirin cut and strikes with its own attacks. */
class BossKindsTest {

    /** Removes every mob of the overworld (bosses and what they summoned) and the player's effects. */
    @AfterEach
    void clearMobs() {
        StandInLauncher.player().m_21219_();
        ServerLevel level = StandInLauncher.server().m_129783_();
        for (Entity e : List.copyOf((java.util.Collection<Entity>) level.m_8583_())) {
            if (e instanceof Mob) e.m_146870_();
        }
    }

    /** A night-time slayer with a blade at the origin, facing +z, spawns the boss of that id in front. */
    static <T extends BossEntity> T spawn(String id, Class<T> type) {
        new BossKindsTest().clearMobs();
        ServerPlayer p = StandInLauncher.player();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 4));
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family kamado water");
        StandInLauncher.openScreen(null);
        p.m_284548_().m_8615_(18000);
        p.m_150109_().m_6211_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        p.m_21153_(p.m_21233_());
        p.m_6021_(0.5, 69, 0.5);
        p.m_146922_(0f);
        StandInLauncher.runLine("/krds boss " + id);
        StandInLauncher.told();
        return p.m_284548_().m_45976_(type, p.m_20191_().m_82400_(24)).get(0);
    }

    /** The slayer steps two blocks behind the boss (facing it) and cuts once with the blade: nichirin law. */
    static void cut(BossEntity b) {
        float before = b.m_21223_();
        slashAt(b);
        assertTrue(b.m_21223_() < before || b.isDowned() || !b.m_6084_(), b.kind() + " took no cut");
        assertEquals(100, b.noRegenTicks, "a nichirin cut pauses regeneration");
    }

    /** The slayer steps two blocks behind the target, facing it, and swings the held weapon at it. */
    static void slashAt(LivingEntity e) {
        ServerPlayer p = StandInLauncher.player();
        p.m_6021_(e.m_20185_(), e.m_20186_(), e.m_20189_() - 2);
        p.m_146922_(0f);
        StandInLauncher.attack(e);
    }

    /** Four blocks before the slayer, the boss's attack timer runs out on the next tick with the slayer as its target. */
    static void strike(BossEntity b) {
        ServerPlayer p = StandInLauncher.player();
        b.m_6021_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 4);
        b.m_6710_(p);
        b.meleeCooldown = 100;
        b.attackCooldown = 1;
        StandInLauncher.tick(1);
        if (b.kind().art() != null) {
            assertTrue(BossArts.lastSkill(b) >= 0, b.kind() + " cast no blood art");
        } else {
            assertTrue(b.lastAttack >= 0 && b.lastAttack < b.attackCount(), b.kind() + " attack " + b.lastAttack);
        }
    }

    /** F1: Kamanue is cut and strikes. */
    @Test
    void kamanue() {
        Bosses.Kamanue b = spawn("kamanue", Bosses.Kamanue.class);
        cut(b);
        strike(b);
    }

    /** F1/F3: Rui is cut and casts his thread art. */
    @Test
    void rui() {
        Bosses.Rui b = spawn("rui", Bosses.Rui.class);
        cut(b);
        strike(b);
    }

    /** F1: Mukago is cut and strikes. */
    @Test
    void mukago() {
        Bosses.Mukago b = spawn("mukago", Bosses.Mukago.class);
        cut(b);
        strike(b);
    }

    /** F1: Wakuraba is cut and strikes. */
    @Test
    void wakuraba() {
        Bosses.Wakuraba b = spawn("wakuraba", Bosses.Wakuraba.class);
        cut(b);
        strike(b);
    }

    /** F1: Rokuro is cut and strikes. */
    @Test
    void rokuro() {
        Bosses.Rokuro b = spawn("rokuro", Bosses.Rokuro.class);
        cut(b);
        strike(b);
    }

    /** F1: Enmu is cut and casts his sleep art. */
    @Test
    void enmu() {
        Bosses.Enmu b = spawn("enmu", Bosses.Enmu.class);
        cut(b);
        strike(b);
    }

    /** F1: a felled Daki stays down at 1 health while Gyutaro stands, then rises at half health. */
    @Test
    void dakiGoesDownAndRises() {
        Bosses.Daki d = spawn("daki", Bosses.Daki.class);
        assertTrue(d.partner() instanceof Bosses.Gyutaro, "/krds boss daki spawns the linked pair");
        d.m_21153_(1f);
        cut(d);
        assertTrue(d.m_6084_() && d.isDowned());
        assertTrue(StandInLauncher.told().contains("[chat] Daki has fallen, but the other sibling still lives!"));
        StandInLauncher.tick(Bosses.UpperSix.REVIVE_TICKS + 20);
        assertFalse(d.isDowned());
        assertTrue(d.m_21223_() >= d.m_21233_() * 0.5f - 30, "revived at " + d.m_21223_());
        assertTrue(StandInLauncher.told().contains("[chat] Daki rises again!"));
    }

    /** F1: Gyutaro casts his sickles, and a blow that fells both siblings kills the pair. */
    @Test
    void gyutaroFallsWithDaki() {
        Bosses.Gyutaro g = spawn("gyutaro", Bosses.Gyutaro.class);
        strike(g);
        Bosses.UpperSix d = g.partner();
        d.m_21153_(1f);
        g.m_21153_(1f);
        d.m_6021_(g.m_20185_(), g.m_20186_(), g.m_20189_() + 0.5);
        cut(g);
        assertFalse(g.m_6084_());
        assertFalse(d.m_6084_());
    }

    /** F1: Gyokko is cut and casts his pot art. */
    @Test
    void gyokko() {
        Bosses.Gyokko b = spawn("gyokko", Bosses.Gyokko.class);
        cut(b);
        strike(b);
    }

    /** F1: Hantengu splits into two emotions on sight, two more below half health, and they vanish with him. */
    @Test
    void hantenguSplits() {
        Bosses.Hantengu h = spawn("hantengu", Bosses.Hantengu.class);
        h.m_6710_(StandInLauncher.player());
        StandInLauncher.tick(20);
        assertEquals(2, h.clones().size());
        h.m_21153_(h.m_21233_() * 0.4f);
        StandInLauncher.tick(20);
        assertEquals(4, h.clones().size());
        assertEquals(2, h.splitStage());
        List<Bosses.HantenguClone> clones = h.clones();
        h.m_21153_(1f);
        cut(h);
        assertTrue(clones.stream().noneMatch(Entity::m_6084_), "clones outlive Hantengu");
    }

    /** F1: an emotion never dies of a blow (it goes down), and one spawned alone vanishes. */
    @Test
    void hantenguCloneGoesDownOrVanishes() {
        Bosses.Hantengu h = spawn("hantengu", Bosses.Hantengu.class);
        h.m_6710_(StandInLauncher.player());
        StandInLauncher.tick(20);
        Bosses.HantenguClone c = h.clones().get(0);
        c.m_21153_(1f);
        cut(c);
        assertTrue(c.m_6084_() && c.isDowned());
        StandInLauncher.runLine("/krds boss hantengu_clone");
        assertEquals(2, h.clones().size());
        assertEquals(2, StandInLauncher.player().m_284548_().m_45976_(Bosses.HantenguClone.class,
                h.m_20191_().m_82400_(40)).size(), "a clone spawned without its Hantengu stays");
    }

    /** F1: Akaza is cut and casts Destructive Death. */
    @Test
    void akaza() {
        Bosses.Akaza b = spawn("akaza", Bosses.Akaza.class);
        cut(b);
        strike(b);
    }

    /** F1: Doma is cut and casts his ice. */
    @Test
    void doma() {
        Bosses.Doma b = spawn("doma", Bosses.Doma.class);
        cut(b);
        strike(b);
    }

    /** F1: Doma's doll is cut and its ice burst freezes the slayer beside it. */
    @Test
    void domaDollFreezes() {
        Bosses.DomaDoll b = spawn("doma_doll", Bosses.DomaDoll.class);
        cut(b);
        strike(b);
        assertTrue(StandInLauncher.player().m_146888_() > 0, "not frozen");
    }

    /** F1: Kokushibo takes his awakened form below half health. */
    @Test
    void kokushiboAwakens() {
        Bosses.Kokushibo b = spawn("kokushibo", Bosses.Kokushibo.class);
        cut(b);
        b.m_21153_(b.m_21233_() * 0.45f);
        StandInLauncher.tick(20);
        assertTrue(b.phase2());
        assertEquals(1, b.variant());
        assertTrue(StandInLauncher.told().contains("[chat] Kokushibo's blade grows into a monstrous form!"));
        strike(b);
    }

    /** F1: Kaigaku is cut and casts black thunder. */
    @Test
    void kaigaku() {
        MoreBosses.Kaigaku b = spawn("kaigaku", MoreBosses.Kaigaku.class);
        cut(b);
        strike(b);
    }

    /** F1: Hairo is cut and casts his shadow art. */
    @Test
    void hairo() {
        MoreBosses.Hairo b = spawn("hairo", MoreBosses.Hairo.class);
        cut(b);
        strike(b);
    }

    /** F1: the Slasher is cut and strikes. */
    @Test
    void slasher() {
        MoreBosses.Slasher b = spawn("slasher", MoreBosses.Slasher.class);
        cut(b);
        strike(b);
    }

    /** F1: Kyogai is cut and strikes. */
    @Test
    void kyogai() {
        MoreBosses.Kyogai b = spawn("kyogai", MoreBosses.Kyogai.class);
        cut(b);
        strike(b);
    }

    /** F1/F3: the spider mother is cut and strikes. */
    @Test
    void spiderMother() {
        MoreBosses.SpiderMother b = spawn("spider_mother", MoreBosses.SpiderMother.class);
        cut(b);
        strike(b);
    }

    /** F1/F3: the spider father is cut and strikes. */
    @Test
    void spiderFather() {
        MoreBosses.SpiderFather b = spawn("spider_father", MoreBosses.SpiderFather.class);
        cut(b);
        strike(b);
    }

    /** F1/F3: the spider son is cut, strikes, and climbs walls without fall damage. */
    @Test
    void spiderSonClimbs() {
        MoreBosses.SpiderSon b = spawn("spider_son", MoreBosses.SpiderSon.class);
        cut(b);
        strike(b);
        assertTrue(b.m_21573_() instanceof net.minecraft.world.entity.ai.navigation.WallClimberNavigation);
        assertFalse(b.m_142535_(20f, 1f, b.m_269291_().m_269063_()));
    }

    /** F1/F3: the spider sister is cut and strikes. */
    @Test
    void spiderSister() {
        MoreBosses.SpiderSister b = spawn("spider_sister", MoreBosses.SpiderSister.class);
        cut(b);
        strike(b);
    }

    /** F1: Susamaru is cut and strikes. */
    @Test
    void susamaru() {
        MoreBosses.Susamaru b = spawn("susamaru", MoreBosses.Susamaru.class);
        cut(b);
        strike(b);
    }

    /** F1: Yahaba is cut and strikes. */
    @Test
    void yahaba() {
        MoreBosses.Yahaba b = spawn("yahaba", MoreBosses.Yahaba.class);
        cut(b);
        strike(b);
    }
}
