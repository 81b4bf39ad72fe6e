package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.ModTags;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonRank;
import com.quavovia.demon.DemonSkill;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.InfinityMaze;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormScheduler;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;

public final class SelfTest {

    private static boolean testStage7(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        long savedTime = level.m_46468_();

        // Every blood demon art must have techniques, and both languages must
        // name the art and each of its techniques.
        BloodArt[] allArts = BloodArt.values();
        JsonObject lang = readLang("ko_kr");
        JsonObject langEn = readLang("en_us");
        List<String> unnamed = new ArrayList<>();
        for (BloodArt a : allArts) {
            // Every art must come with techniques to fight with.
            if (a.skills().isEmpty()) unnamed.add(a.id() + "(skills=" + a.skills().size() + ")");
            for (String key : concat(a.translationKey(), a.skills().stream().map(a::skillKey).toList())) {
                if (lang == null || !lang.has(key)) unnamed.add("ko:" + key);
                if (langEn == null || !langEn.has(key)) unnamed.add("en:" + key);
            }
        }
        // Missing techniques and missing names for either language are collected in one list, so a
        // single check reports them all.
        ok &= check(out, unnamed.isEmpty(), allArts.length + " blood demon arts with skills + names "
                + (unnamed.isEmpty() ? "" : unnamed.toString()));

        // The roll covers the whole pool.
        Set<BloodArt> rolled = EnumSet.noneOf(BloodArt.class);
        RandomSource rng = RandomSource.m_216335_(7L);
        // Seed 7 keeps the 400 draws the same on every run. An art that never comes up fails the
        // size comparison.
        for (int i = 0; i < 400; i++) rolled.add(DemonLogic.randomArt(rng));
        ok &= check(out, rolled.size() == allArts.length,
                "random blood demon art covers every art (" + rolled.size() + "/" + allArts.length + ")");

        // Taking the path immediately makes it night.
        level.m_8615_(1000L);                 // early morning
        DemonLogic.makeNight(level);
        boolean fromMorning = level.m_46468_() == 13_000L;
        level.m_8615_(95500L);                // dawn
        DemonLogic.makeNight(level);
        boolean skipsDay = level.m_46468_() == 109_000L;
        level.m_8615_(15000L);                // already night
        DemonLogic.makeNight(level);
        boolean stays = level.m_46468_() == 15000L;
        ok &= check(out, fromMorning && skipsDay && stays,
                "choosing demon turns the world to night (morning->13000, dawn->next night, night unchanged)");

        // The same fake player is shared by every stage, so its inventory and data are wiped
        // before use.
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150109_().m_6211_();
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(out, false, "fake player data");
        data.resetAll();

        // The confrontation: choose the demon side. No family, no arts yet.
        level.m_8615_(6000L);                 // keep it day, away from the night branch
        boolean chosen = DemonLogic.applyChoice(data, rng);
        if (chosen) DemonLogic.onBecameDemon(player, data);
        // The time was set to 6000 just before, so the choice must have moved it to 13000 of some
        // day; floorMod ignores which day.
        ok &= check(out, chosen && data.isDemon() && data.bloodArt() == null && data.family() == null
                        && data.breathing() == null
                        && Math.floorMod(level.m_46468_(), 24000L) == 13_000L,
                "choosing demon: faction demon, no family, no blood art yet (earned by quests), night falls");
        data.setBloodArt(BloodArt.ICE);
        // Once a faction is chosen, a second choice must be refused whatever the data holds.
        ok &= check(out, !DemonLogic.applyChoice(data, rng), "cannot choose a faction twice");

        SlayerData loaded = new SlayerData();
        // Round trip through save/load on a fresh object, so nothing is carried over in memory.
        loaded.load(data.save());
        ok &= check(out, loaded.isDemon() && loaded.bloodArt() == data.bloodArt(),
                "demon data survives save/load");

        // Demon players count as demons, and demon mobs do not hunt them.
        ok &= check(out, ModTags.isDemon(player) && ModTags.killPoints(player) == 5,
                "demon players count as demons (slayers get 5 points)");
        ok &= check(out, !DemonEntity.canTarget(player), "demon mobs do not hunt demon players");

        // The other side has its own power: demons cannot use breathing forms.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        ok &= check(out, FormExecutor.tryUse(player, data) == FormExecutor.Result.NOT_SLAYER,
                "demons cannot use breathing forms");
        // Empty the hand again so the sword does not affect later techniques.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // The second technique is locked at 0 feeding points.
        data.setKillPoints(0);
        // Form indices start at 0, so 1 is the second technique.
        data.setSelectedForm(1);
        data.setCooldownUntil(0L);
        ok &= check(out, DemonArtExecutor.tryUse(player, data) == DemonArtExecutor.Result.LOCKED,
                "second technique locked at 0 feeding points");

        // Feed: a villager (3) and a person (10) unlock the second technique.
        Villager villager = EntityType.f_20492_.m_20615_(level);
        DemonLogic.onKill(player, data, villager);
        DemonLogic.onKill(player, data, FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_victim")));
        // Points start at 0, so a villager (3) plus a person (10) must give exactly 13.
        ok &= check(out, data.killPoints() == 13 && DemonLogic.unlockedCount(data) == 2,
                "devouring a villager (3) + a person (10) unlocks the 2nd technique (" + data.killPoints() + " pts)");

        // Feeding raises the ceilings: at 50 points both blood and health grow.
        data.setKillPoints(50);
        DemonLogic.applyHealth(player, data);
        ok &= check(out, Math.abs(data.maxBreath() - 150f) < 0.01
                        && Math.abs(player.m_21233_() - 24f) < 0.01,
                "feeding raises max blood (" + data.maxBreath() + ") and max health (" + player.m_21233_() + ")");

        // Fight with every blood demon art: each technique must be usable, an
        // attack must hurt a target in front, and a buff must leave an effect.
        BlockPos spawn = level.m_220360_();
        BlockPos safe = ModCommands.findSafeSpawn(level, spawn.m_123341_() + 12, spawn.m_123343_() - 14);
        // Clears a stone-floored arena 15 wide (dx -7..7), 24 deep (dz -7..16) and 6 high, so no
        // terrain shields the target or blocks a forward technique.
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 16; dz++) {
                BlockPos floor = safe.m_7918_(dx, -1, dz);
                level.m_46597_(floor, Blocks.f_50069_.m_49966_());
                for (int dy = 1; dy <= 6; dy++) {
                    level.m_46597_(floor.m_6630_(dy), Blocks.f_50016_.m_49966_());
                }
            }
        }

        List<String> stuckSkills = new ArrayList<>();
        List<String> inert = new ArrayList<>();
        Zombie target = null;
        for (BloodArt art : allArts) {
            DemonLogic.setDemon(data, art);
            data.setKillPoints(1000);
            for (int i = 0; i < art.skills().size(); i++) {
                DemonSkill skill = art.skills().get(i);
                if (target == null || !target.m_6084_()) {
                    target = EntityType.f_20501_.m_20615_(level); // respawn the dummy when the last one died
                    target.m_21557_(true);
                    target.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 3, 0, 0);
                    level.m_7967_(target);
                }
                // Player, target, motion and health are reset before every cast, so knockback or
                // damage from the previous technique never decides this one. Yaw 0 faces +Z, which
                // puts the target 2.5 blocks straight ahead.
                player.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, 0, 30);
                player.m_20334_(0, 0, 0);
                player.m_21219_();
                target.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 3, 0, 0);
                target.m_20334_(0, 0, 0);
                target.m_21153_(target.m_21233_());
                target.f_19802_ = 0;
                data.setSelectedForm(i);
                data.setCooldownUntil(0L);
                // Zero cooldown, full blood and 1000 points leave only the technique itself able
                // to fail. A COOLDOWN or NO_BLOOD result here would then be a real fault.
                data.setBreath(data.maxBreath());
                float hp = target.m_21223_();
                DemonArtExecutor.Result r = DemonArtExecutor.tryUse(player, data);
                // Thirty server ticks go through the scheduler so that delayed or multi-tick parts
                // of a technique land before the target's health is compared.
                for (int t = 0; t < 30; t++) FormScheduler.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
                if (r != DemonArtExecutor.Result.OK) stuckSkills.add(art.id() + "#" + skill.number() + "=" + r);
                // A buff must leave an effect on the caster; every other
                // technique must hurt the target (or have killed it).
                if (skill.kind() == DemonSkill.Kind.BUFF) {
                    // A buff passes if the caster either carries the effect or is invulnerable by
                    // AkazaArts' own check.
                    if (!player.m_21023_(net.minecraft.world.effect.MobEffects.f_19600_)
                            && !com.quavovia.demon.AkazaArts.isInvulnerable(player)) {
                        inert.add(art.id() + "#" + skill.number() + "(no buff)");
                    }
                } else if (target.m_6084_() && target.m_21223_() >= hp) {
                    inert.add(art.id() + "#" + skill.number());
                }
            }
        }
        if (target != null) target.m_146870_();
        ok &= check(out, stuckSkills.isEmpty(), "every technique of every blood demon art can be used " + stuckSkills);
        ok &= check(out, inert.isEmpty(), "every technique hits a target in front (or buffs) " + inert);

        // Spending blood: no blood, no technique.
        data.setCooldownUntil(0L);
        data.setSelectedForm(0);
        // Form 0 with 1000 points is unlocked and off cooldown, so empty blood is the only thing
        // that can stop it.
        data.setBreath(0f);
        ok &= check(out, DemonArtExecutor.tryUse(player, data) == DemonArtExecutor.Result.NO_BLOOD,
                "techniques need blood");

        // Sunlight at noon on open ground burns the demon.
        level.m_8606_(6000, 0, false, false); // clear weather
        // Twenty blocks off spawn on each axis lies outside the arena, on the highest
        // motion-blocking block with open sky above.
        BlockPos openTop = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                spawn.m_7918_(-20, 0, -20));
        player.m_7678_(openTop.m_123341_() + 0.5, openTop.m_123342_(), openTop.m_123343_() + 0.5, 0, 0);
        player.m_21219_();
        player.m_20095_();
        level.m_8615_(6000L);          // noon
        level.m_46465_();
        boolean burning = DemonLogic.inSunlight(player);
        DemonLogic.secondTick(player, data, level.m_46467_(), false);
        ok &= check(out, burning && player.m_20094_() > 0, "demon burns in sunlight at noon (sky visible)");
        level.m_8615_(18000L);         // midnight
        level.m_46465_();
        player.m_20095_();
        ok &= check(out, !DemonLogic.inSunlight(player), "no burning at night");

        // Demons no longer regenerate on their own, but they do heal when
        // they choose to, by spending blood with M.
        player.m_21153_(10f);
        DemonLogic.secondTick(player, data, level.m_46467_(), true);
        boolean noAutoHeal = Math.abs(player.m_21223_() - 10f) < 0.01;
        data.setBreath(data.maxBreath());
        float bloodBefore = data.breath();
        DemonLogic.resetRegenTimer(player);                              // pressing M
        boolean healed = DemonLogic.regenPulse(player, data);
        ok &= check(out, noAutoHeal && healed && player.m_21223_() > 10.5f && data.breath() < bloodBefore
                        && player.m_21023_(net.minecraft.world.effect.MobEffects.f_19611_),
                "demon no longer heals on its own: holding M spends blood to regenerate ("
                        + player.m_21223_() + ", blood " + data.breath() + "), sees in the dark");

        // Defence: ordinary hits are cut by 30%, a nichirin blade hurts fully
        // and stops regeneration.
        data.setKillPoints(0);
        FakePlayer fists = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "krds_slayer"));
        // Kill points are 0 here, so no rank reduction stacks on the 30% cut: 10 becomes 7. The
        // nichirin hit must come second, because it alone sets the no-regen deadline checked next.
        float cut = DemonLogic.adjustIncoming(player, data,
                level.m_269111_().m_269075_(fists), 10f);
        fists.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        float full = DemonLogic.adjustIncoming(player, data,
                level.m_269111_().m_269075_(fists), 10f);
        boolean denied = data.noRegenUntil() > level.m_46467_();
        // While regeneration is blocked, a pulse heals nothing.
        player.m_21153_(10f);
        DemonLogic.resetRegenTimer(player);
        DemonLogic.regenPulse(player, data);
        ok &= check(out, Math.abs(cut - 7f) < 0.01 && Math.abs(full - 10f) < 0.01 && denied
                        && Math.abs(player.m_21223_() - 10f) < 0.01,
                "ordinary hits reduced (" + cut + "), nichirin full (" + full + ") and stops regeneration");

        // Restore the character for the later tests.
        data.resetAll();
        // After resetAll the rank-based max health must be applied again before refilling to max.
        com.quavovia.event.CombatEvents.applyRankHealth(player, data);
        player.m_21219_();
        player.m_21153_(player.m_21233_());
        // Restore the world time saved at entry, so later stages do not start at midnight.
        level.m_8615_(savedTime);
        level.m_46465_();
        return ok;
    }

    /** Stage 8: demon ranks, the rewards they bring, and the infinity castle. */
    private static boolean testStage8(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // The ladder maps points to ranks, and every rank has a name.
        ok &= check(out, DemonRank.of(79) == DemonRank.DEMON
                        && DemonRank.of(80) == DemonRank.LOWER_6
                        && DemonRank.of(380).moonNumber() == 1 && DemonRank.of(380).isLowerMoon()
                        && DemonRank.of(500) == DemonRank.UPPER_6
                        && DemonRank.of(99_999) == DemonRank.UPPER_1,
                "demon ranks: 80 -> lower 6, 380 -> lower 1, 500 -> upper 6, 1450+ -> upper 1");
        JsonObject lang = readLang("ko_kr");
        ok &= check(out, lang != null
                        && lang.has("demon_rank.quavovia.lower")
                        && lang.has("demon_rank.quavovia.upper")
                        && lang.has("item.quavovia.biwa")
                        && lang.has("art.quavovia.ice.4"),
                "rank / biwa / 4th technique names exist");

        // A fresh demon with the ice art.
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150109_().m_6211_();
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(out, false, "fake player data");
        data.resetAll();
        DemonLogic.setDemon(data, BloodArt.ICE);

        // Ordinary demons cannot touch the biwa.
        ok &= check(out, !InfinityCastle.canEnter(data), "ordinary demons cannot use the biwa");

        // Killing up to 80 points promotes to the lower 6 and hands over the biwa.
        data.setKillPoints(79);
        DemonLogic.onKill(player, data, EntityType.f_20492_.m_20615_(level));
        // Exactly one biwa: the inventory was cleared above, so this one can only come from the
        // promotion.
        boolean gotBiwa = player.m_150109_().m_18947_(ModItems.BIWA.get()) == 1;
        ok &= check(out, DemonLogic.rank(data) == DemonRank.LOWER_6 && gotBiwa
                        && InfinityCastle.canEnter(data) && DemonLogic.unlockedCount(data) == 4,
                "reaching 80 points: becomes lower moon 6, gets the biwa, 4th technique unlocked");

        // The rank raises the demon's max blood and max health.
        ok &= check(out, Math.abs(data.maxBreath() - 192f) < 0.01
                        && Math.abs(player.m_21233_() - 30f) < 0.01,
                "lower moon 6: max blood " + data.maxBreath() + " (expect 192), max health "
                        + player.m_21233_() + " (expect 30)");

        // Higher ranks are worth more to slayers; upper moons take less damage.
        ok &= check(out, ModTags.killPoints(player) == 15,
                "slayers get 15 points for a lower-moon player");
        // 500 is the upper-6 threshold, worth 60 to slayers with a 14% damage cut.
        data.setKillPoints(500);
        ok &= check(out, ModTags.killPoints(player) == 60 && DemonLogic.rank(data).isUpperMoon()
                        && Math.abs(DemonLogic.damageReduction(DemonLogic.rank(data)) - 0.14f) < 0.001,
                "upper moon 6: worth 60 points to slayers, takes 14% less damage");

        // Slayers cannot use the biwa.
        SlayerData slayer = new SlayerData();
        com.quavovia.data.SlayerLogic.applyChoice(slayer,
                com.quavovia.data.Faction.SLAYER, com.quavovia.data.Family.TOMIOKA, null);
        ok &= check(out, !InfinityCastle.canEnter(slayer), "slayers cannot use the biwa");

        // The castle itself: its own eternal-night dimension, built once, with rooms.
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        ok &= check(out, castle != null, "infinity castle dimension loaded");
        if (castle != null) {
            // A missing fixed time reads as -1, which fails the 18000 check.
            long fixedTime = castle.m_6042_().f_63854_().orElse(-1L);
            ok &= check(out, fixedTime == 18_000L && !castle.m_6042_().f_223549_(),
                    "infinity castle: eternal night, no sky light");
            boolean built = InfinityCastle.ensureBuilt(castle);
            net.minecraft.core.BlockPos stage = InfinityCastle.STAGE;
            ok &= check(out, built && InfinityCastle.isBuilt(castle)
                            && !castle.m_8055_(stage.m_7495_()).m_60795_()
                            && castle.m_8055_(stage).m_60795_(),
                    "castle built once; stage floor at " + stage.m_7495_().m_123344_()
                            + " = " + castle.m_8055_(stage.m_7495_()).m_60734_().m_49954_().getString());
            // Upper-moon rooms lie in the maze near the stage.
            InfinityMaze maze = InfinityMaze.of(castle);
            // The filter excludes no room, so any upper-moon room in range counts.
            InfinityMaze.Macro some = maze.nearestBoss(stage, id -> false, 6);
            ok &= check(out, some != null, "upper-moon rooms exist in the maze near the stage ("
                    + (some == null ? "none" : some.center().m_123344_()) + ")");
            // The stage hall has a wall and a ceiling.
            int wallAtRowSix = stage.m_123342_() - 4 + 6;
            ok &= check(out, !castle.m_8055_(new net.minecraft.core.BlockPos(1, wallAtRowSix, 16)).m_60795_()
                            && !castle.m_8055_(new net.minecraft.core.BlockPos(16, stage.m_123342_() - 4 + 21, 16)).m_60795_(),
                    "the stage hall is enclosed (walls and ceiling, no void)");
            // Visiting works: the biwa takes the demon to the stage and back where they were.
            try {
                net.minecraft.core.BlockPos home = level.m_220360_().m_6630_(2);
                player.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0, 0);
                boolean out1 = InfinityCastle.enter(player, data);
                boolean arrivedOnStage = out1
                        && player.m_9236_().m_46472_() == ModDimensions.INFINITY_CASTLE
                        && player.m_20183_().m_123314_(stage, 2.0);
                // Falling into the void rescues to the stage, not back to the earth.
                player.m_6021_(stage.m_123341_() + 0.5, 3.0, stage.m_123343_() + 0.5);
                DemonLogic.secondTick(player, data, castle.m_46467_(), true);
                boolean rescued = player.m_20183_().m_123314_(stage, 2.0);
                InfinityCastle.leave(player, data);
                boolean back = player.m_9236_().m_46472_() == Level.f_46428_
                        && player.m_20183_().m_123314_(home, 2.0);
                ok &= check(out, arrivedOnStage, "biwa takes the demon onto the castle stage");
                ok &= check(out, rescued, "falling into the void returns you to the stage");
                ok &= check(out, back, "biwa returns the demon to where it was ("
                        + player.m_20183_().m_123344_() + ")");
            } catch (Throwable t) {
                ok &= check(out, false, "castle travel threw " + t);
            }
        }

        // Leave the fake in a clean state for whatever runs next.
        if (player.m_9236_() != level) player.m_8999_(level, 0.5, 100, 0.5, 0, 0);
        data.resetAll();
        com.quavovia.event.CombatEvents.applyRankHealth(player, data);
        player.m_150109_().m_6211_();
        return ok;
    }


}
