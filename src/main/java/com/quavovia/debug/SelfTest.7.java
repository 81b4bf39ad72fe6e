package com.quavovia.debug;
import com.google.gson.JsonObject;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.CastleProgress;
import com.quavovia.boss.DeathFx;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.BasicAttack;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.form.MoonForms;
import com.quavovia.fx.SlashFx;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public final class SelfTest {

    private static boolean testStage10(MinecraftServer server, List<String> log) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        CastleProgress prog = CastleProgress.get(server);
        prog.reset();
        BlockPos spawn = level.m_220360_();
        FakePlayer slayer = FakePlayerFactory.getMinecraft(level);
        SlayerData d = ModCapabilities.get(slayer).resolve().orElse(null);
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        d.setPassedSelection(true);
        BlockPos stand = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.m_7918_(-6, 0, 8));
        slayer.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, 0, 0);
        // The empty-list check later relies on this list standing for "slayers present". The
        // finally block resets it to null so later stages never see this fake player.
        NakimeEntity.TEST_PLAYERS = List.of(slayer);
        try {
            // The clock is set away from night first, so reading 18000 (mod 24000) afterwards
            // proves that spawning Muzan moved time. floorMod keeps the check valid if the day
            // time is negative.
            level.m_8615_(3000L);
            MuzanEntity m = MuzanEntity.spawnNear(slayer);
            ok &= check(log, m != null && ModTags.isDemon(m)
                    && Math.floorMod(level.m_46468_(), 24000L) == 18000L,
                    "Muzan appears and the world turns to deep night (5 minutes until dawn)");
            if (m == null) return ok;
            m.m_21557_(true);
            ok &= check(log, MuzanEntity.spawnNear(slayer) == m, "only one Muzan at a time");
            // ordinary fists barely scratch him: the whole puzzle is the blade
            slayer.m_21008_(InteractionHand.MAIN_HAND,
                    ItemStack.f_41583_);
            float h0 = m.m_21223_();
            m.m_6469_(level.m_269111_().m_269075_(slayer), 20);
            float fist = h0 - m.m_21223_();
            slayer.m_21008_(InteractionHand.MAIN_HAND,
                    new ItemStack(
                            ModItems.NICHIRIN_SWORD.get()));
            // Clears the hurt-immunity window left by the fist blow; without it the blade hit
            // could be absorbed and read as zero damage.
            m.f_19802_ = 0;
            float h1 = m.m_21223_();
            m.m_6469_(level.m_269111_().m_269075_(slayer), 20);
            float blade = h1 - m.m_21223_();
            // Both blows are nominally 20, so these bounds compare real health loss: under 2.5
            // bare-handed, over 8 with the blade.
            ok &= check(log, fist < 2.5 && blade > 8 && m.m_21023_(MobEffects.f_19597_),
                    "ordinary blows barely scratch Muzan (" + fist + "); nichirin cuts ("
                    + blade + ") and slows him");

            // each technique runs
            List<String> failed = new ArrayList<>();
            Zombie z = EntityType.f_20501_.m_20615_(level);
            z.m_21557_(true);
            z.m_7678_(m.m_20185_(), m.m_20186_(), m.m_20189_() + 3, 0, 0);
            level.m_7967_(z);
            // Each technique is caught on its own so one throw doesn't hide the rest; failures
            // collect as "id:exception".
            for (int id = 0; id < m.attackCount(); id++) {
                try {
                    m.performAttack(id, z);
                } catch (Throwable t) {
                    failed.add(id + ":" + t);
                }
            }
            z.m_146870_();
            ok &= check(log, failed.isEmpty(), "all " + m.attackCount()
                    + " Muzan techniques run " + failed);
            // Muzan never flees: he is here until the slayer is done or the slayer falls.
            ok &= check(log, !m.isFleeing()
                    && BossKind.MUZAN.showsBossBar(),
                    "no more surviving until dawn: Muzan fights to the end, with his own boss bar");
            int pts = d.killPoints();
            // Cleared so the check for 3 passes only if this death plays the ending, not a
            // leftover from an earlier run.
            DeathFx.last = 0;
            m.f_19802_ = 0;
            m.m_6469_(level.m_269111_().m_269075_(slayer), 99999);
            // Sixty END-phase ticks let the scheduler run the delayed death steps (crumble,
            // points, ending) before they are checked.
            for (int t = 0; t < 60; t++) {
                FormScheduler.onServerTick(
                        new TickEvent.ServerTickEvent(
                                TickEvent.Phase.END, () -> true, server));
            }
            ok &= check(log, !m.m_6084_() && m.finished() && prog.muzanSlain()
                    && d.killPoints() >= pts + 100
                    && DeathFx.last == 3,
                    "cutting Muzan down ends him: he crumbles to ash, slayers earn "
                    + 100 + " points, the ending plays");
            m.m_146870_();
            prog.reset();

            // the fight ends when you die: Muzan disappears
            prog.setCastleNakimeSlain(true);
            MuzanEntity m2 = MuzanEntity.spawnNear(slayer);
            m2.m_21557_(true);
            // An empty list means every slayer has fallen; ten secondTick calls give Muzan time to
            // notice.
            NakimeEntity.TEST_PLAYERS = List.of();
            for (int i = 0; i < 10; i++) m2.secondTick();
            ok &= check(log, m2.m_213877_() && !prog.castleNakimeSlain()
                    && !prog.muzanSlain(),
                    "if every slayer falls, Muzan vanishes and Nakime must be found again");
            // Restored so the language check below runs with the slayer present, as before.
            NakimeEntity.TEST_PLAYERS = List.of(slayer);

            // the ending title exists in the language
            JsonObject ko = readLang("ko_kr");
            ok &= check(log, ko != null && "혈귀들이 강렬한 햇빛에 의해 소멸되었다"
                    .equals(ko.get("ending.quavovia.title").getAsString()),
                    "ending line: 혈귀들이 강렬한 햇빛에 의해 소멸되었다");
        } catch (Throwable t) {
            ok &= check(log, false, "muzan flow threw " + t);
        } finally {
            NakimeEntity.TEST_PLAYERS = null;
        }
        prog.reset();
        d.resetAll();
        slayer.m_150109_().m_6211_();
        // Puts the world back to a daytime clock after the night the spawn forced.
        level.m_8615_(6000L);
        return ok;
    }
    
    private static boolean testStage11(MinecraftServer server, List<String> log) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawn.m_7918_(12, 0, -12));
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_slash"));
        p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(log, false, "slash player has data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        p.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.NICHIRIN_SWORD.get()));

        // forms cooldown is cut to 45%
        ok &= check(log, Forms.get(Breathing.WATER, 0).cooldown() == 9
                && Forms.get(Breathing.SUN, 12).cooldown() == 72,
                "form cooldowns cut to 45% (water 1: "
                + Forms.get(Breathing.WATER, 0).cooldown()
                + " ticks, sun 12: " + Forms.get(Breathing.SUN, 12).cooldown() + ")");

        // basic slash reaches a demon 3 blocks away
        DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
        if (demon == null) return check(log, false, "spawn demon for slash test");
        demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.3, 0, 0);
        demon.m_21557_(true);
        level.m_7967_(demon);
        try {
            BasicAttack.reset(p);
            int fx0 = SlashFx.sent;
            float before = demon.m_21223_();
            int hits = BasicAttack.slash(p);
            ok &= check(log, hits >= 1 && demon.m_21223_() < before,
                    "basic slash reaches a demon 3 blocks away (" + before + " -> "
                    + demon.m_21223_() + ")");
            // More than fx0 + 2 means at least three packets: the arc plus hit sparks.
            ok &= check(log, SlashFx.sent > fx0 + 2,
                    "slash sends glowing arc + hit spark effects ("
                    + (SlashFx.sent - fx0) + ")");

            // swing interval: no twin hits from one click
            ok &= check(log, BasicAttack.slash(p) == -1,
                    "slash has a short swing interval");

            // vanilla's attack is replaced by the slash
            ok &= check(log, MinecraftForge.EVENT_BUS.post(
                    new AttackEntityEvent(p, demon)),
                    "vanilla attack is replaced by the slash for slayers with a nichirin sword");

            // combo: third swing throws a crescent wave (distant alive demon is out of
            // melee reach, so any damage can only come from the wave)
            demon.m_21153_(demon.m_21233_());
            // 9.5 blocks is beyond melee reach, so any health loss here can only come from the
            // wave.
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 9.5, 0, 0);
            BasicAttack.reset(p);
            Field f = BasicAttack.class.getDeclaredField("STATE");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<UUID, long[]> map = (Map<UUID, long[]>) f.get(null);
            // combo at its second swing: the next slash is the third
            map.put(p.m_20148_(), new long[]{level.m_46467_() - 8, 1});
            float hb = demon.m_21223_();
            BasicAttack.slash(p);
            ok &= check(log, BasicAttack.comboOf(p) == 2,
                    "third swing of the combo");
            // Six ticks give the scheduled wave time to travel and land.
            for (int i = 0; i < 6; i++) {
                FormScheduler.onServerTick(
                        new TickEvent.ServerTickEvent(
                                TickEvent.Phase.END, () -> true, server));
            }
            ok &= check(log, demon.m_21223_() < hb,
                    "third combo swing sends a flying slash wave (" + hb + " -> "
                    + demon.m_21223_() + ")");
            // stamps far ahead of the clock, as after switching to a world with an earlier time:
            // the swing must not stay blocked
            map.put(p.m_20148_(), new long[]{level.m_46467_() + 5000000, 0});
            demon.m_21153_(demon.m_21233_());
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 2.5, 0, 0);
            int backHits = BasicAttack.slash(p);
            // clearing the session drops the stale combo state
            map.put(p.m_20148_(), new long[]{level.m_46467_() + 5000000, 0});
            BasicAttack.clearSession();
            ok &= check(log, backHits >= 0
                    && BasicAttack.comboOf(p) == 0,
                    "basic slash still works after switching to a world with an earlier clock (hits="
                    + backHits + ")");

            // built-in cooldown: form 1 on cooldown blocks another use
            d.setCooldownUntil(0);
            d.setBreath(d.maxBreath());
            d.setFormUses(0, 999);
            d.setSelectedForm(0);
            FormExecutor.Result r1 = FormExecutor.tryUse(p, d);
            // The shared clock is already past, so a COOLDOWN result here can only come from form
            // 1's own clock.
            d.setCooldownUntil(level.m_46467_() - 1);
            boolean firstBlocked = FormExecutor.tryUse(p, d)
                    == FormExecutor.Result.COOLDOWN;

            // cooldown is per form: form 2's clock is ready
            d.setSelectedForm(1);
            FormExecutor.Result r2 = FormExecutor.tryUse(p, d);
            ok &= check(log, r1 == FormExecutor.Result.OK
                    && firstBlocked
                    && (r2 == FormExecutor.Result.OK
                        || r2 == FormExecutor.Result.LOCKED),
                    "cooldowns are per form ("
                    + r1 + ", blocked=" + firstBlocked + ", next form " + r2 + ")");
            d.setCooldownUntil(0);
            ok &= check(log, d.readyAt(0) == 0,
                    "resetting cooldown clears per-form cooldowns");

            // non-slayers keep vanilla combat
            FakePlayer other = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_noslayer"));
            ok &= check(log, !BasicAttack.uses(other),
                    "non-slayers keep the vanilla attack");
        } catch (ReflectiveOperationException e) {
            ok &= check(log, false, "reflection: " + e);
        } finally {
            demon.m_146870_();
            d.resetAll();
            p.m_21008_(InteractionHand.MAIN_HAND,
                    ItemStack.f_41583_);
        }
        return ok;
    }
    
    private static boolean testStage12(MinecraftServer server, List<String> log) {
        boolean ok = true;
        // hashira-grade swords take their shape from the breathing
        ItemStack sword = new ItemStack(
                ModItems.NICHIRIN_SWORD.get());
        sword.m_41784_().m_128359_("Family", Family.TOMIOKA.id());
        sword.m_41784_().m_128359_("Breathing", Breathing.WATER.id());
        // Grade 3 is below hashira and must stay plain (index 0); grade 4 is the first grade whose
        // shape follows the breathing.
        NichirinSwordItem.setGrade(sword, 3);
        boolean below = NichirinSwordItem.styleIndex(sword) == 0;
        NichirinSwordItem.setGrade(sword, 4);
        boolean water = NichirinSwordItem.styleIndex(sword) == 1;
        sword.m_41784_().m_128359_("Breathing", Breathing.STONE.id());
        boolean stone = NichirinSwordItem.styleIndex(sword) == 9; // axe
        sword.m_41784_().m_128359_("Breathing", Breathing.MOON.id());
        boolean moon = NichirinSwordItem.styleIndex(sword) == 0;
        ok &= check(log, below && water && stone && moon,
                "hashira-grade swords change shape by breathing (water 1, stone axe 9, others plain)");

        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-14, 0, -14));
        // A 7 by 14 floor one block under the base, with five air layers above, so forms that
        // reach up to 9.5 blocks out are not blocked by terrain.
        for (int x = -3; x <= 3; x++) for (int z = 0; z <= 13; z++) {
            level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            for (int y = 0; y <= 4; y++) {
                level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_moon"));
        p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(log, false, "moon player has data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TSUGIKUNI, null);
        p.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject lang = readLang("ko_kr");

        List<FormDef> forms = Forms.of(
                Breathing.MOON);
        ok &= check(log, forms.size() == 11
                && forms.stream().anyMatch(f -> f.number() == 14),
                "moon breathing has 11 forms including form 14 (" + forms.size() + ")");

        // reshaped forms need their own test distance
        Map<Integer, Double> dist = Map.of(
                7, 6.0, 8, 9.0, 10, 8.0, 14, 6.0, 16, 4.05);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef f : forms) {
            boolean named = lang != null && lang.has(f.translationKey());
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            double dz = dist.getOrDefault(f.number(), 3.0);
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dz, 0, 0);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();
            boolean handled = MoonForms.perform(
                    p, f, 7f * (float) f.mult());
            // Forty ticks let multi-step forms finish before hits are counted.
            for (int i = 0; i < 40; i++) {
                FormScheduler.onServerTick(
                        new TickEvent.ServerTickEvent(
                                TickEvent.Phase.END, () -> true, server));
            }
            // a demon killed by the form counts as hit; form 9 is not required to hit
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            // A form is listed if it has no motion, no name, or misses; form 9 only fails on the
            // first two.
            if (!handled || !named || !(hit || f.number() == 9)) {
                missed.append(f.number()).append(handled ? "" : "(no motion)")
                      .append(named ? "" : "(no name)").append(hit ? "" : "(miss)").append(' ');
            }
            demon.m_146870_();
        }
        ok &= check(log, missed.length() == 0,
                "every moon form has its own motion, a name and hits a demon in range ["
                + missed + "]");
        // Over 200 effects across the 11 forms, about 18 per form on average.
        ok &= check(log, (SlashFx.sent - fx0) > 200,
                "moon forms scatter crescent moons along the slashes ("
                + (SlashFx.sent - fx0) + " effects)");
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND,
                ItemStack.f_41583_);

        // sheath on the waist: models exist, and the tilted blade matches the vanilla sword
        boolean saya = SelfTest.class.getResource(
                "/assets/quavovia/models/item/saya_full.json") != null
                && SelfTest.class.getResource(
                "/assets/quavovia/models/item/saya_empty.json") != null
                && SelfTest.class.getResource(
                "/assets/quavovia/textures/item/saya.png") != null;
        boolean tilt = false;
        try (InputStream in = SelfTest.class.getResourceAsStream(
                "/assets/quavovia/models/item/nichirin_sword_3d.json")) {
            // An exact text match, so reformatting the JSON spacing would make this fail.
            if (in != null) tilt = new String(in.readAllBytes(),
                    StandardCharsets.UTF_8).contains("\"angle\": -45");
        } catch (Exception ignored) { }
        ok &= check(log, saya && tilt,
                "waist sheath models exist and the 3D sword uses the vanilla sword direction");

        // right-click guard: Resistance III for as long as it's held, no forms, and instantly off
        FakePlayer g = FakePlayerFactory.get(level, new GameProfile(
                UUID.randomUUID(), "krds_guard"));
        var gs = new ItemStack(
                ModItems.NICHIRIN_SWORD.get());
        g.m_21008_(InteractionHand.MAIN_HAND, gs);
        NichirinSwordItem item =
                (NichirinSwordItem) gs.m_41720_();
        item.m_7203_(level, g, InteractionHand.MAIN_HAND);
        item.m_5929_(level, g, gs, 71990);
        MobEffectInstance res = g.m_21124_(MobEffects.f_19606_);
        boolean guarded = g.m_6117_() && NichirinSwordItem.isGuarding(g)
                && res != null && res.m_19564_() == 2;
        SlayerData gd = ModCapabilities.get(g).resolve().orElse(null);
        boolean noForms = false;
        if (gd != null) {
            gd.resetAll();
            SlayerLogic.applyChoice(gd, Faction.SLAYER, Family.TOMIOKA, null);
            // Run while the guard is still up; GUARDING shows forms are refused during the guard.
            noForms = FormExecutor.tryUse(g, gd)
                    == FormExecutor.Result.GUARDING;
            gd.resetAll();
        }
        // Releasing must remove Resistance at once; the check reads the effect right after.
        item.m_5551_(gs, level, g, 71990);
        g.m_5810_();
        ok &= check(log, guarded && noForms && !g.m_21023_(MobEffects.f_19606_),
                "holding right-click guards with Resistance III, no forms while guarding, released = removed");
        return ok;
    }
}
