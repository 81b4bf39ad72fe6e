package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.FlowerForms;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.form.InsectForms;
import com.quavovia.form.StoneForms;
import com.quavovia.fx.SlashFx;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;

public final class SelfTest {

    private static boolean testStage24(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        // Each stage takes its own offset from the same reference position: here (54, 54), and
        // elsewhere (-54, -54), (54, -54) and (-64, 64). Their pads therefore never overlap.
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(54, 0, 54));
        // The pad spans 13 by 21 columns. One block state is set at y -1, and another fills y 0..6
        // above it, leaving the space where player and demon stand.
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // A random UUID gives each run its own profile.
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_stone"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        // Without capability data nothing else in the stage can run, so the stage ends with one
        // failed check.
        if (d == null) {
            return check(out, false, "stone player has data");
        }
        // Data is reset both here and at the end, so choices from other stages or earlier runs do
        // not carry over.
        d.resetAll();
        // Breathing is passed as null here, unlike the flower and insect stages. The forms under
        // test still come from Forms.of(Breathing.STONE).
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.HIMEJIMA, null);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));

        JsonObject lang = readLang("ko_kr");
        // This is the demon's forward distance per form number; numbers not listed use 3.0. For
        // example, form 1 stands at z + 0.5 + 4.0 and form 3 at z + 0.5 + 3.0, both inside the
        // pad's z range of -4..16.
        Map<Integer, Double> dist = Map.of(1, 4.0, 2, 3.0, 4, 3.0);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef def : Forms.of(Breathing.STONE)) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            // If the demon cannot be created, this form is skipped and adds nothing to the missed
            // list.
            if (demon == null) {
                continue;
            }
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(),
                    base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 3.0), 0, 0);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();
            // Damage is 7 scaled by the form's multiplier, so a mult of 1.5 gives 10.5.
            boolean handled = StoneForms.perform(p, def, 7f * (float) def.mult());
            // The scheduler is driven by hand for 30 END-phase ticks so that the parts of a form
            // it runs later land before the hit is judged. The supplier always reports spare time.
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            }
            // A demon counts as hit if it died or lost any health at all.
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            boolean named = lang != null && lang.has(def.translationKey());
            // A form passes only if it ran, hit and has a ko_kr name. Each failure is listed as
            // its number plus tags, for example "3(miss) 5(no motion)(no name) ", so an empty
            // builder means every form passed.
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)")
                        .append(hit ? "" : "(miss)").append(named ? "" : "(no name)").append(' ');
            }
            // The demon is removed after each form, so every form faces a single fresh target at
            // full health.
            demon.m_146870_();
            p.m_21219_();
        }
        // ok is combined with &=, which always evaluates the right side, so every check in a stage
        // is reported even after an earlier one has failed.
        ok &= check(out, missed.length() == 0,
                "every stone form crushes a demon [" + missed + "]");
        // SlashFx.sent is a running counter, so this compares the total added by all forms of the
        // stage against 30, not a count per form.
        ok &= check(out, SlashFx.sent - fx0 > 30,
                "stone forms smash the ground with iron balls and cracks (" + (SlashFx.sent - fx0) + " effects)");
        // This clears the stage's choice and replaces the held sword, so the fake player does not
        // keep this stage's setup.
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    private static boolean testStage25(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-54, 0, -54));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_flower"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) {
            return check(out, false, "flower player has data");
        }
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.KOCHO, Breathing.FLOWER);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));

        JsonObject lang = readLang("ko_kr");
        // Only forms 2 and 4 get their own distance; every other flower form uses 3.0.
        Map<Integer, Double> dist = Map.of(2, 2.0, 4, 3.0);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef def : Forms.of(Breathing.FLOWER)) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) {
                continue;
            }
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(),
                    base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 3.0), 0, 0);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();
            boolean handled = FlowerForms.perform(p, def, 7f * (float) def.mult());
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            }
            // For the final flower form, carrying the effect checked here also counts as a hit,
            // besides death or lost health.
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before
                    || (def.isFinal() && demon.m_21023_(MobEffects.f_19597_));
            boolean named = lang != null && lang.has(def.translationKey());
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)")
                        .append(hit ? "" : "(miss)").append(named ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            p.m_21219_();
        }
        ok &= check(out, missed.length() == 0,
                "every flower form scatters petals and hits (final slows) a demon [" + missed + "]");
        ok &= check(out, SlashFx.sent - fx0 > 30,
                "flower forms scatter sakura petals and blossoms (" + (SlashFx.sent - fx0) + " effects)");
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    private static boolean testStage26(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(54, 0, -54));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_insect"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) {
            return check(out, false, "insect player has data");
        }
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.KOCHO, Breathing.INSECT);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));

        JsonObject lang = readLang("ko_kr");
        // Both listed distances equal the 3.0 default, so every insect form is tested at the same
        // range.
        Map<Integer, Double> dist = Map.of(1, 3.0, 3, 3.0);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef def : Forms.of(Breathing.INSECT)) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) {
                continue;
            }
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(),
                    base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 3.0), 0, 0);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();
            boolean handled = InsectForms.perform(p, def, 7f * (float) def.mult());
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            }
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            boolean named = lang != null && lang.has(def.translationKey());
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)")
                        .append(hit ? "" : "(miss)").append(named ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            p.m_21219_();
        }
        ok &= check(out, missed.length() == 0,
                "every insect dance stings a demon [" + missed + "]");
        ok &= check(out, SlashFx.sent - fx0 > 30,
                "insect forms sting and release butterflies (" + (SlashFx.sent - fx0) + " effects)");
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    /**
     * 단계 27: 귀살대 NPC — 등급 체계(하급은 호흡 없음 → 상급 전체 형), 등급순
     * 내구, 이름, 귀살대끼리는 공격하지 않고 악귀만 벤다,
     * 호흡을 쓰는 귀살대의 형이 실제로 악귀를 베고 효과가 나온다, 스폰 규칙.
     */
    private static boolean testStage27(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-64, 0, 64));
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        var lang = readLang("ko_kr");
        SlayerNpcEntity rookie = ModEntities.SLAYER_ROOKIE.get().m_20615_(level);
        SlayerNpcEntity breather = ModEntities.SLAYER_BREATHER.get().m_20615_(level);
        SlayerNpcEntity veteran = ModEntities.SLAYER_VETERAN.get().m_20615_(level);
        if (rookie == null || breather == null || veteran == null) {
            return check(out, false, "wild slayers can be created");
        }
        int i = 0;
        for (SlayerNpcEntity npc : List.of(rookie, breather, veteran)) {
            // The three NPCs stand in one row at x offsets -3, 0 and +3 (plus 0.5), all on the
            // same z.
            npc.m_7678_(base.m_123341_() + 0.5 + (i++) * 3 - 3, base.m_123342_(),
                    base.m_123343_() + 0.5, 0, 0);
            npc.m_6518_(level, level.m_6436_(base),
                    MobSpawnType.SPAWN_EGG, null, null);
            npc.m_21557_(true);
            level.m_7967_(npc);
        }
        // The rookie must have no breathing and no usable forms, yet still hold the nichirin
        // sword.
        ok &= check(out, rookie.breathing() == null && rookie.usableFormCount() == 0
                        && breather.breathing() != null && veteran.breathing() != null
                        && rookie.m_21205_().m_150930_(ModItems.NICHIRIN_SWORD.get()),
                "wild slayers spawn with a nichirin sword; only the rookie has no breathing");
        // 호흡을 정해 두고 익힌 형의 수를 본다.
        breather.setBreathingForTest(Breathing.WATER);
        veteran.setBreathingForTest(Breathing.WATER);
        // Breathing is fixed only after the spawn check above, which needs the rookie to have
        // none. With it set, the breather must know exactly 3 forms and the veteran more than 3.
        ok &= check(out, breather.usableFormCount() == 3 && veteran.usableFormCount() > 3,
                "breathing slayer knows forms 1-3 only, the veteran knows them all ("
                        + breather.usableFormCount() + " / " + veteran.usableFormCount() + ")");
        ok &= check(out, rookie.m_21233_() < breather.m_21233_()
                        && breather.m_21233_() < veteran.m_21233_(),
                "higher rank slayers are tougher");
        ok &= check(out, lang != null && lang.has("entity.quavovia.slayer_rookie")
                        && lang.has("entity.quavovia.slayer_breather")
                        && lang.has("entity.quavovia.slayer_veteran"),
                "wild slayers have names");
        // 상급이 호흡을 휘두르면 악귀가 다친다. 귀살대끼리는 다치지 않는다.
        DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
        if (demon == null) {
            return check(out, false, "spawn demon for wild slayer test");
        }
        // The demon stands at the veteran's x, 3 blocks ahead of the row along z.
        demon.m_7678_(veteran.m_20185_(), base.m_123342_(), base.m_123343_() + 3.5, 0, 0);
        demon.m_21557_(true);
        level.m_7967_(demon);
        // isDemonFoe must accept the demon and reject a fellow slayer.
        ok &= check(out, SlayerNpcEntity.isDemonFoe(demon) && !SlayerNpcEntity.isDemonFoe(rookie),
                "wild slayers hunt demons, not each other");
        float before = demon.m_21223_();
        float rookieBefore = rookie.m_21223_();
        float breatherBefore = breather.m_21223_();
        int fx0 = SlashFx.sent;
        // There are three forced forms, each followed by 30 scheduler ticks. The effect count only
        // has to exceed 3 across all of them.
        for (int k = 0; k < 3; k++) {
            demon.f_19802_ = 0;
            veteran.forceForm(demon);
            for (int t = 0; t < 30; t++) {
                FormScheduler.onServerTick(
                        new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            }
        }
        ok &= check(out, !demon.m_6084_() || demon.m_21223_() < before,
                "veteran slayer's breathing forms cut the demon ("
                        + before + " -> " + demon.m_21223_() + ")");
        ok &= check(out, SlashFx.sent - fx0 > 3,
                "wild slayer forms show breathing effects");
        // The >= comparison lets healing pass, while any lost health on the rookie or breather
        // fails the check.
        ok &= check(out, rookie.m_21223_() >= rookieBefore && breather.m_21223_() >= breatherBefore,
                "wild slayer forms never hurt fellow slayers");
        // 스폰 규칙이 등록되어 있다.
        ok &= check(out, SpawnPlacements.m_217074_(
                        ModEntities.SLAYER_VETERAN.get(), level,
                        MobSpawnType.SPAWN_EGG, base, level.f_46441_),
                "wild slayers have spawn rules");
        demon.m_146870_();
        rookie.m_146870_();
        breather.m_146870_();
        veteran.m_146870_();
        return ok;
    }

}
