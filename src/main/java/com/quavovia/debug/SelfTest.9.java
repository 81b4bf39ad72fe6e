package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.BeastForms;
import com.quavovia.form.FlameForms;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.form.LoveForms;
import com.quavovia.form.MistForms;
import com.quavovia.form.SunForms;
import com.quavovia.form.WaterForms;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;

/**
 * Each stage builds its own arena and equips a fake slayer with a nichirin sword. It then runs
 * every form of one breathing against a fresh demon and returns the AND of its check results.
 */
public final class SelfTest {

    // Stage 18: every Water Breathing form must run, hit a demon and have a Korean name,
    // the forms must send enough effects, and Dead Calm must leave the user calm.
    private static boolean testStage18(MinecraftServer server, List<String> r) {
        // ok is ANDed with every check, so one failed check makes the stage return false while the
        // later checks still run.
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        // The arena sits at the surface height found at an offset from m_220360_, and each stage
        // uses a different offset.
        BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-24, 0, 24));
        // A stone floor with cleared air above it.
        for (int x = -6; x <= 6; x++) {
            // The arena spans x -6..6 and z -4..16 around floor. That is 13 × 21 = 273 columns,
            // each set once at y -1 and seven times for y 0..6, or 2,184 block sets per stage. The
            // z range reaches past the farthest demon spot, 4 blocks ahead.
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(floor.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(floor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // A random UUID gives this player a profile of its own, shared with no other stage or run.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_water"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        // Only the arena has been touched so far, so this early return leaves no player state to
        // undo.
        if (data == null) return check(r, false, "water player has data");
        // Cleared before applyChoice so that state already on the data does not carry into this
        // stage.
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.TOMIOKA, null);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        // When this yields null, every form is reported as "(no name)".
        JsonObject ko = readLang("ko_kr");

        // Distance of the demon ahead of the player per form number; all others stand at 3 blocks.
        java.util.Map<Integer, Double> placed = java.util.Map.of(
                5, 4.0, 7, 4.0,
                2, 2.5, 8, 2.5);

        // cross gets one entry per failing form, such as "3(miss) 5(no motion)(no name) ", and is
        // shown inside the first check's message. An empty builder means every form passed.
        StringBuilder cross = new StringBuilder();
        // SlashFx.sent only grows here, so the stage judges the difference from this snapshot,
        // summed over all of its forms.
        int fxBefore = SlashFx.sent;
        for (FormDef form : Forms.of(Breathing.WATER)) {
            // The player stands at the origin, the demon ahead along +Z.
            player.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            // A form whose demon cannot be created is skipped and adds nothing to cross, so it
            // cannot fail the first check.
            if (demon == null) continue;
            // Player and demon both add 0.5 to floor x and z, so the gap along +Z is exactly the
            // mapped distance. Form 2 stands at floor z + 3.0, which is 2.5 blocks ahead. With yaw
            // 0 the player faces +Z.
            demon.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(),
                    floor.m_123343_() + 0.5 + placed.getOrDefault(form.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);

            // Health is read after spawning and before the form runs, so any drop comes from the
            // form or its scheduled parts.
            float before = demon.m_21223_();
            // Run the scheduler for 30 ticks so delayed parts of the form can land.
            float mult = 7f * (float) form.mult();
            // mult scales the form's own multiplier by 7, so a form with mult 1.5 gets 10.5. The
            // double is narrowed to float first.
            boolean fired = WaterForms.perform(player, form, mult);
            // FormScheduler is called directly thirty times with an END-phase event whose time
            // check always yields true. The level itself is not ticked between these calls.
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            // Either condition counts as a hit, so a demon that fails m_6084_ after the ticks
            // passes even when its health did not drop.
            boolean hurt = !demon.m_6084_() || demon.m_21223_() < before;
            boolean localized = ko != null && ko.has(form.translationKey());
            // A form fails on any of three counts, and each failing count adds its own label after
            // the form number.
            if (!fired || !hurt || !localized) {
                cross.append(form.number()).append(fired ? "" : "(no motion)")
                        .append(hurt ? "" : "(miss)").append(localized ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            player.m_21219_(); // clear effects between forms
        }
        ok &= check(r, cross.length() == 0,
                "every water form flows like a wave and hits a demon [" + cross + "]");
        // Water asks for more than 60 effects across all its forms, while every other stage asks
        // for more than 30.
        ok &= check(r, SlashFx.sent - fxBefore > 60,
                "water forms make waves, foam and a dragon (" + (SlashFx.sent - fxBefore) + " effects)");

        // Dead Calm leaves the user calm.
        ok &= check(r, WaterForms.isCalm(player), "dead calm makes the user immune to attacks for a while");
        // The calm check runs after every form's m_21219_ call, so the calm state it reads has to
        // outlast that call. Ending it here keeps it off the player once the stage returns.
        WaterForms.endCalm(player);

        // Undoes the setup, replacing the sword given at the start, so the next stage starts from
        // its own choice.
        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    // Stage 19: every Flame Breathing form must run, hit a demon and have a Korean name.
    private static boolean testStage19(MinecraftServer server, List<String> r) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-24, 0, -24));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(floor.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(floor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_flame"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(r, false, "flame player has data");
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.RENGOKU, null);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject ko = readLang("ko_kr");

        // Map.of rejects duplicate keys, so each form number appears once. Unlisted forms stand at
        // the 3.0 default, and form 4 is listed at that same distance.
        java.util.Map<Integer, Double> placed = java.util.Map.of(
                2, 2.5,
                4, 3.0);

        StringBuilder cross = new StringBuilder();
        int fxBefore = SlashFx.sent;
        for (FormDef form : Forms.of(Breathing.FLAME)) {
            player.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(),
                    floor.m_123343_() + 0.5 + placed.getOrDefault(form.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);

            float before = demon.m_21223_();
            // Run the scheduler for 30 ticks so delayed parts of the form can land.
            float mult = 7f * (float) form.mult();
            boolean fired = FlameForms.perform(player, form, mult);
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            boolean hurt = !demon.m_6084_() || demon.m_21223_() < before;
            boolean localized = ko != null && ko.has(form.translationKey());
            if (!fired || !hurt || !localized) {
                cross.append(form.number()).append(fired ? "" : "(no motion)")
                        .append(hurt ? "" : "(miss)").append(localized ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            player.m_21219_();
        }
        ok &= check(r, cross.length() == 0,
                "every flame form bursts into fire and hits a demon [" + cross + "]");
        ok &= check(r, SlashFx.sent - fxBefore > 30,
                "flame forms blaze with fire arcs, a tiger and an inferno (" + (SlashFx.sent - fxBefore) + " effects)");

        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    // Stage 20: every Mist Breathing form must run, hit a demon and have a Korean name.
    private static boolean testStage20(MinecraftServer server, List<String> r) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(34, 0, 34));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(floor.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(floor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_mist"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(r, false, "mist player has data");
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.TOKITO, null);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject ko = readLang("ko_kr");

        // Both entries equal the 3.0 default and place the demon exactly where an unlisted form
        // would.
        java.util.Map<Integer, Double> placed = java.util.Map.of(
                1, 3.0,
                3, 3.0);

        StringBuilder cross = new StringBuilder();
        int fxBefore = SlashFx.sent;
        for (FormDef form : Forms.of(Breathing.MIST)) {
            player.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(),
                    floor.m_123343_() + 0.5 + placed.getOrDefault(form.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);

            float before = demon.m_21223_();
            // Run the scheduler for 30 ticks so delayed parts of the form can land.
            float mult = 7f * (float) form.mult();
            boolean fired = MistForms.perform(player, form, mult);
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            boolean hurt = !demon.m_6084_() || demon.m_21223_() < before;
            boolean localized = ko != null && ko.has(form.translationKey());
            if (!fired || !hurt || !localized) {
                cross.append(form.number()).append(fired ? "" : "(no motion)")
                        .append(hurt ? "" : "(miss)").append(localized ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            player.m_21219_();
        }
        ok &= check(r, cross.length() == 0,
                "every mist form drifts like clouds and hits a demon [" + cross + "]");
        ok &= check(r, SlashFx.sent - fxBefore > 30,
                "mist forms spread haze, a mist lance and a school of fish (" + (SlashFx.sent - fxBefore) + " effects)");

        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    // Stage 21: every Love Breathing form must run, hit a demon and have a Korean name,
    // and the user must be left swaying afterwards.
    private static boolean testStage21(MinecraftServer server, List<String> r) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-34, 0, -34));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(floor.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(floor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_love"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(r, false, "love player has data");
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.KANROJI, null);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject ko = readLang("ko_kr");

        // Both entries equal the 3.0 default and place the demon exactly where an unlisted form
        // would.
        java.util.Map<Integer, Double> placed = java.util.Map.of(
                1, 3.0,
                2, 3.0);

        StringBuilder cross = new StringBuilder();
        int fxBefore = SlashFx.sent;
        for (FormDef form : Forms.of(Breathing.LOVE)) {
            player.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(),
                    floor.m_123343_() + 0.5 + placed.getOrDefault(form.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);

            float before = demon.m_21223_();
            // Run the scheduler for 30 ticks so delayed parts of the form can land.
            float mult = 7f * (float) form.mult();
            boolean fired = LoveForms.perform(player, form, mult);
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            boolean hurt = !demon.m_6084_() || demon.m_21223_() < before;
            boolean localized = ko != null && ko.has(form.translationKey());
            if (!fired || !hurt || !localized) {
                cross.append(form.number()).append(fired ? "" : "(no motion)")
                        .append(hurt ? "" : "(miss)").append(localized ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            player.m_21219_();
        }
        ok &= check(r, cross.length() == 0,
                "every love form lashes like a whip and hits a demon [" + cross + "]");
        ok &= check(r, SlashFx.sent - fxBefore > 30,
                "love forms lash whip blades and burst hearts (" + (SlashFx.sent - fxBefore) + " effects)");

        // The user is still swaying after the forms.
        ok &= check(r, LoveForms.isSwaying(player), "swaying love dodges and counters for a moment");
        // As with calm in the water stage, the sway check follows every m_21219_ call. Ending it
        // here keeps it off the player after the stage.
        LoveForms.endSway(player);

        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    // Stage 22: every Sun Breathing form must run, hit a demon and have a Korean name.
    private static boolean testStage22(MinecraftServer server, List<String> r) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(44, 0, -44));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(floor.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(floor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_sun"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(r, false, "sun player has data");
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.KAMADO, null);
        // Set after applyChoice so it replaces whatever breathing applyChoice assigned for the
        // Kamado family.
        data.setBreathing(Breathing.SUN);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject ko = readLang("ko_kr");

        // Forms 2, 7 and 10 stand 2.5 blocks ahead. Every other sun form stands at 3.0.
        java.util.Map<Integer, Double> placed = java.util.Map.of(
                2, 2.5, 7, 2.5, 10, 2.5);

        StringBuilder cross = new StringBuilder();
        int fxBefore = SlashFx.sent;
        for (FormDef form : Forms.of(Breathing.SUN)) {
            player.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(),
                    floor.m_123343_() + 0.5 + placed.getOrDefault(form.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);

            float before = demon.m_21223_();
            // Run the scheduler for 30 ticks so delayed parts of the form can land.
            float mult = 7f * (float) form.mult();
            boolean fired = SunForms.perform(player, form, mult);
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            boolean hurt = !demon.m_6084_() || demon.m_21223_() < before;
            boolean localized = ko != null && ko.has(form.translationKey());
            if (!fired || !hurt || !localized) {
                cross.append(form.number()).append(fired ? "" : "(no motion)")
                        .append(hurt ? "" : "(miss)").append(localized ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            player.m_21219_();
        }
        ok &= check(r, cross.length() == 0,
                "every sun form blazes like the sun and hits a demon [" + cross + "]");
        ok &= check(r, SlashFx.sent - fxBefore > 30,
                "sun forms flare sun arcs and a fire dragon (" + (SlashFx.sent - fxBefore) + " effects)");

        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    // Stage 23: every Beast Breathing form must run, hit a demon and have a Korean name.
    private static boolean testStage23(MinecraftServer server, List<String> r) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos floor = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-44, 0, 44));
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(floor.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) {
                    level.m_46597_(floor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_beast"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(r, false, "beast player has data");
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.HASHIBIRA, null);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject ko = readLang("ko_kr");

        java.util.Map<Integer, Double> placed = java.util.Map.of(
                1, 3.0,
                5, 2.5);

        StringBuilder cross = new StringBuilder();
        int fxBefore = SlashFx.sent;
        for (FormDef form : Forms.of(Breathing.BEAST)) {
            player.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(floor.m_123341_() + 0.5, floor.m_123342_(),
                    floor.m_123343_() + 0.5 + placed.getOrDefault(form.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);

            float before = demon.m_21223_();
            // Run the scheduler for 30 ticks so delayed parts of the form can land.
            float mult = 7f * (float) form.mult();
            boolean fired = BeastForms.perform(player, form, mult);
            for (int i = 0; i < 30; i++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            // For form 7, a glowing demon also counts as a hit.
            boolean struck = !demon.m_6084_() || demon.m_21223_() < before
                    || form.number() == 7 && demon.m_21023_(MobEffects.f_19619_);
            boolean localized = ko != null && ko.has(form.translationKey());
            // Because && binds tighter than ||, the effect test in struck applies to form 7 alone.
            // Every other beast form still needs the m_6084_ failure or lost health.
            if (!fired || !struck || !localized) {
                cross.append(form.number()).append(fired ? "" : "(no motion)")
                        .append(struck ? "" : "(miss)").append(localized ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            player.m_21219_();
        }
        ok &= check(r, cross.length() == 0,
                "every beast fang rips a demon (form 7 senses it) [" + cross + "]");
        ok &= check(r, SlashFx.sent - fxBefore > 30,
                "beast forms tear with jagged claws and biting fangs (" + (SlashFx.sent - fxBefore) + " effects)");

        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

}
