package com.quavovia.debug;
import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.ModTags;
import com.quavovia.demon.AkazaArts;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonSkill;
import com.quavovia.demon.HairoArts;
import com.quavovia.demon.KaigakuArts;
import com.quavovia.entity.ShadowWolfEntity;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;

/**
 * Each stage builds its own scene, records every check through check(results, ...), and returns
 * the AND of all its checks.
 */
public final class SelfTest {

    /** Rui's thread art, and the crack effect with its cure. */
    private static boolean testStage28(MinecraftServer server, List<String> results) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(64, 0, -64));
        // The loops span dx -8..8 and dz -4..16, wider than the 4 blocks between the player and
        // the dummy below.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -4; dz <= 16; dz++) {
                level.m_46597_(base.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 7; y++) {
                    level.m_46597_(base.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
                }
            }
        }

        // A random UUID gives every run its own fake-player profile.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_rui"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        // With no capability the stage stops here, reporting a failed check, and runs none of the
        // later checks.
        if (data == null) return check(results, false, "rui player has data");
        // Cleared before the demon is set, so state left by earlier stages cannot carry over; it
        // is cleared again before returning.
        data.resetAll();
        DemonLogic.setDemon(data, BloodArt.THREAD);
        data.setKillPoints(200);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // --- crack: hurts slower than poison, the potion cures it ------------
        MobEffect crack = ModEffects.CRACK.get();
        ok &= check(results, crack.m_6584_(50, 0) && !crack.m_6584_(25, 0),
                "crack hurts every 2.5 seconds (slower than poison)");
        player.m_21153_(1.0F);
        // Crack is applied just before the potion, so the following check proves the potion
        // removed it.
        player.m_7292_(new MobEffectInstance(crack, 200, 0));
        ((Item) ModItems.RECOVERY_POTION.get()).m_5922_(
                new ItemStack(ModItems.RECOVERY_POTION.get()),
                level, player);
        ok &= check(results, !player.m_21023_(crack), "the recovery potion cures crack");

        // --- crack: a single tick can kill ------------------------------------
        Zombie bench = EntityType.f_20501_.m_20615_(level);
        // If the bench zombie cannot be created, the kill check is skipped rather than failed.
        if (bench != null) {
            bench.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0, 0);
            bench.m_21557_(true);
            level.m_7967_(bench);
            bench.m_21153_(1.0F);
            bench.f_19802_ = 0;
            crack.m_6742_(bench, 0);
            // Either reading counts as a kill.
            ok &= check(results, !bench.m_6084_() || bench.m_21223_() <= 0,
                    "crack can kill");
            bench.m_146870_();
        }
        // ko may be null; then every named test is false and each technique is listed as "(no
        // name)" instead of throwing.
        JsonObject ko = readLang("ko_kr");

        // --- the basic attack is a cut with threads ---------------------------
        player.m_21153_(player.m_21233_());
        player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        if (dummy == null) return check(results, false, "spawn dummy for rui");
        dummy.m_21557_(true);
        // Player at z + 0.5 and dummy at z + 4.0 leaves 3.5 blocks between them.
        dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 4.0, 0, 0);
        level.m_7967_(dummy);
        DemonBasic.reset(player);
        float before = dummy.m_21223_();
        // SlashFx.sent is a shared counter, so only the difference from this snapshot is checked;
        // it includes the basic attack as well as the techniques.
        int fxBefore = SlashFx.sent;
        int basicHits = DemonBasic.slash(player);
        // The second slash comes straight after the first and must return -1; the && order means
        // it runs only if the first two conditions passed.
        ok &= check(results, basicHits >= 1 && dummy.m_21223_() < before && DemonBasic.slash(player) == -1,
                "rui's basic attack flings vertical threads (hits " + basicHits + ") with a short interval");

        // --- every demon art lands, draws red spider threads, and is named ---
        StringBuilder miss = new StringBuilder();
        BloodArt art = BloodArt.THREAD;
        // The loop below still walks the real list size, so a wrong count fails here but does not
        // hide the per-technique checks.
        ok &= check(results, art.skills().size() == 3, "rui has three blood demon arts");
        for (int i = 0; i < art.skills().size(); i++) {
            // Player and dummy are put back every pass because a technique may move either of
            // them.
            player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 25);
            dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 4.0, 0, 0);
            dummy.m_21153_(dummy.m_21233_());
            dummy.f_19802_ = 0;
            data.setSelectedForm(i);
            // Cooldown and breath are reset so one technique's cost or cooldown never blocks the
            // next.
            data.setCooldownUntil(0L);
            data.setBreath(data.maxBreath());
            float hp = dummy.m_21223_();
            DemonArtExecutor.Result result = DemonArtExecutor.tryUse(player, data);
            // Parts of a technique that run over time only advance when FormScheduler ticks, so 30
            // ticks are driven by hand.
            for (int t = 0; t < 30; t++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
            boolean named = ko != null && ko.has(art.skillKey(art.skills().get(i)));
            // A miss is listed by its 1-based number plus the failing reason, e.g. "2(no name) ".
            if (result != DemonArtExecutor.Result.OK || (dummy.m_6084_() && dummy.m_21223_() >= hp) || !named) {
                miss.append(i + 1).append(result != DemonArtExecutor.Result.OK ? "(" + result + ")" : "")
                        .append(named ? "" : "(no name)").append(' ');
            }
            // A dead dummy is replaced; if that fails, the loop stops and dummy stays null, which
            // the cleanup below allows for.
            if (!dummy.m_6084_()) {
                dummy = EntityType.f_20501_.m_20615_(level);
                if (dummy == null) break;
                dummy.m_21557_(true);
                level.m_7967_(dummy);
            }
        }
        ok &= check(results, miss.length() == 0, "every rui technique cuts with red spider threads [" + miss + "]");
        ok &= check(results, SlashFx.sent - fxBefore > 8,
                "rui techniques weave webs, a thread basket and thread sheets ("
                        + (SlashFx.sent - fxBefore) + " effects)");
        if (dummy != null) dummy.m_146870_();
        data.resetAll();
        return ok;
    }

    /**
     * Hairo, enmu, daki and gyutaro: every basic attack and technique lands,
     * a demon without a blood art still attacks with an empty hand, and a
     * blocked regeneration gives a reason.
     */
    private static boolean testStage29(MinecraftServer server, List<String> results) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-64, 0, 64));
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 16; dz++) {
                level.m_46597_(base.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 8; y++) {
                    level.m_46597_(base.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_arts2"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(results, false, "arts player has data");
        data.resetAll();
        // No blood art, to test the empty-hand basic attack.
        DemonLogic.setDemon(data, null);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 20);

        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        if (dummy == null) return check(results, false, "spawn dummy for arts");
        dummy.m_21557_(true);
        // 400 max health lets one dummy survive every set; place heals it back to that maximum.
        // Without the attribute it keeps its default.
        AttributeInstance hpAttr = dummy.m_21051_(Attributes.f_22276_);
        if (hpAttr != null) hpAttr.m_22100_(400.0);
        level.m_7967_(dummy);
        // dummy is captured by these lambdas, so it is never replaced in this stage; a death ends
        // the current set instead.
        Consumer<Double> place = dz -> {
            dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dz, 0, 0);
            dummy.m_20334_(0, 0, 0);
            dummy.m_21219_();
            dummy.m_21153_(dummy.m_21233_());
            dummy.f_19802_ = 0;
        };
        Runnable pump = () -> {
            for (int t = 0; t < 40; t++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
        };

        // --- no demon art either: the basic attack is an empty-hand blade ----
        place.accept(2.5);
        DemonBasic.reset(player);
        float bareBefore = dummy.m_21223_();
        int bareHits = DemonBasic.slash(player);
        ok &= check(results, bareHits >= 1 && dummy.m_21223_() < bareBefore,
                "a demon without a blood art still claws with an empty hand (hits " + bareHits + ")");

        // --- a blocked regeneration tells why, by name and reason ------------
        player.m_21153_(player.m_21233_());
        JsonObject ko = readLang("ko_kr");
        String blocked = DemonLogic.regenBlock(player, data);
        ok &= check(results, "message.quavovia.regen_full".equals(blocked) && ko != null && ko.has(blocked),
                "holding M at full health tells why nothing happens (" + blocked + ")");
        // Half health and zero breath: any reason key will do, as long as it is non-null and has a
        // ko_kr entry.
        player.m_21153_(player.m_21233_() * 0.5F);
        data.setBreath(0);
        String noBreath = DemonLogic.regenBlock(player, data);
        ok &= check(results, noBreath != null && ko != null && ko.has(noBreath),
                "a blocked regeneration always has a reason (" + noBreath + ")");
        // Health is restored so the block tests do not affect the sets below.
        player.m_21153_(player.m_21233_());

        // --- every demon of each set: a basic attack and every technique cut ---
        List<BloodArt> arts = List.of(BloodArt.SHADOW, BloodArt.SLEEP, BloodArt.OBI, BloodArt.BLOOD_SICKLE);
        StringBuilder miss = new StringBuilder();
        int fxBefore = SlashFx.sent;
        for (BloodArt art : arts) {
            DemonLogic.setDemon(data, art);
            data.setKillPoints(40);
            player.m_21219_();
            player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 20);
            place.accept(2.5);
            DemonBasic.reset(player);
            float hp0 = dummy.m_21223_();
            if (DemonBasic.slash(player) < 1 || dummy.m_21223_() >= hp0) {
                miss.append(art.id()).append("#basic ");
            }
            for (int i = 0; i < art.skills().size(); i++) {
                DemonSkill skill = art.skills().get(i);
                player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 25);
                player.m_21219_();
                place.accept(3.5);
                data.setSelectedForm(i);
                data.setCooldownUntil(0L);
                data.setBreath(data.maxBreath());
                float hp = dummy.m_21223_();
                DemonArtExecutor.Result result = DemonArtExecutor.tryUse(player, data);
                pump.run();
                boolean named = ko != null && ko.has(art.skillKey(skill));
                // A buff has no damage to show; its mark is the effect it gave.
                boolean landed = skill.kind() == DemonSkill.Kind.BUFF
                        ? (player.m_21023_(MobEffects.f_19600_)
                                || AkazaArts.isInvulnerable(player))
                        : (!dummy.m_6084_() || dummy.m_21223_() < hp);
                if (result != DemonArtExecutor.Result.OK || !landed || !named) {
                    miss.append(art.id()).append('#').append(skill.number())
                            .append(result != DemonArtExecutor.Result.OK ? "(" + result + ")" : "")
                            .append(named ? "" : "(no name)").append(' ');
                }
                // Enmu's first technique puts the target to sleep; hairo's summons wolves.
                if (art == BloodArt.SLEEP && i == 0) {
                    ok &= check(results, dummy.m_21023_(MobEffects.f_19610_)
                            && dummy.m_21023_(MobEffects.f_19597_),
                            "enmu's whisper puts targets to sleep (blindness + slowness)");
                }
                if (art == BloodArt.SHADOW && i == 0) {
                    // Only wolves owned by this player are counted, by matching the owner UUID.
                    List<ShadowWolfEntity> wolves = level.m_6443_(
                            ShadowWolfEntity.class, new AABB(base).m_82400_(16.0),
                            w -> player.m_20148_().equals(w.m_21805_()));
                    ok &= check(results, wolves.size() == 3,
                            "hairo summons three shadow wolves (" + wolves.size() + ")");
                    // An ordinary 8-point blow takes at most 2 health from a wolf,
                    // and the wolves count as demons.
                    if (!wolves.isEmpty()) {
                        ShadowWolfEntity wolf = wolves.get(0);
                        float before = wolf.m_21223_();
                        wolf.f_19802_ = 0;
                        wolf.m_6469_(level.m_269111_().m_269264_(), 8.0f);
                        // 2.01 rather than 2 allows for float rounding.
                        ok &= check(results, before - wolf.m_21223_() <= 2.01f
                                        && ModTags.isDemon(wolf),
                                "shadow wolves absorb ordinary attacks ("
                                        + before + " -> " + wolf.m_21223_() + ") and count as demons");
                    }
                    // A second summon must not stack: only living wolves are counted, and there
                    // must still be exactly three.
                    data.setCooldownUntil(0L);
                    data.setBreath(data.maxBreath());
                    DemonArtExecutor.tryUse(player, data);
                    int again = level.m_6443_(ShadowWolfEntity.class,
                            new AABB(base).m_82400_(16.0),
                            w -> w.m_6084_() && player.m_20148_().equals(w.m_21805_())).size();
                    ok &= check(results, again == 3,
                            "summoning again keeps three wolves (" + again + ")");
                }
                // The dummy cannot be respawned here, so its death is recorded and the set's
                // remaining techniques are skipped.
                if (!dummy.m_6084_()) {
                    miss.append(art.id()).append("(dummy died) ");
                    break;
                }
            }
        }
        ok &= check(results, miss.length() == 0, "hairo, enmu, daki and gyutaro: every basic attack and technique lands [" + miss + "]");
        // More than 40 effects across four sets, shared with the basic attacks.
        ok &= check(results, SlashFx.sent - fxBefore > 40,
                "their techniques draw shadows, eyes, obi and blood sickles ("
                        + (SlashFx.sent - fxBefore) + " effects)");

        // --- cleanup ----------------------------------------------------------
        for (ShadowWolfEntity wolf : level.m_45976_(
                ShadowWolfEntity.class, new AABB(base).m_82400_(300.0))) {
            wolf.m_146870_();
        }
        HairoArts.reset(player);
        dummy.m_146870_();
        data.resetAll();
        return ok;
    }

    /**
     * Kaigaku, gyokko and hantengu: black lightning uses thunder forms 2-6
     * only and leaves crack, every technique lands, and gyutaro's rotating
     * slashes keep hitting at 7 blocks.
     */
    private static boolean testStage30(MinecraftServer server, List<String> results) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-64, 0, -64));
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 20; dz++) {
                level.m_46597_(base.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 8; y++) {
                    level.m_46597_(base.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_arts3"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return check(results, false, "arts3 player has data");
        data.resetAll();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        if (dummy == null) return check(results, false, "spawn dummy for arts3");
        dummy.m_21557_(true);
        AttributeInstance hp1000 = dummy.m_21051_(Attributes.f_22276_);
        // 1000 max health so the dummy outlives three sets and the 110-tick sickle run.
        if (hp1000 != null) hp1000.m_22100_(1000.0);
        level.m_7967_(dummy);
        Consumer<Double> place = dz -> {
            dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dz, 0, 0);
            dummy.m_20334_(0, 0, 0);
            dummy.m_21219_();
            dummy.m_21153_(dummy.m_21233_());
            dummy.f_19802_ = 0;
        };
        // Unlike stage 29 the tick count varies: 40 per technique, 110 for the sickle run.
        IntConsumer pump = ticks -> {
            for (int t = 0; t < ticks; t++) {
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                        TickEvent.Phase.END, () -> true, server));
            }
        };
        JsonObject ko = readLang("ko_kr");
        MobEffect crack = ModEffects.CRACK.get();

        // --- black lightning: forms 2-6 only ----------------------------------
        BloodArt kaigaku = BloodArt.BLACK_THUNDER;
        // A TreeSet ignores order and duplicates, so this checks which forms occur, not how many
        // skills use each. A skill with no form adds -1, which makes the set unequal to {2, 3, 4,
        // 5, 6}.
        Set<Integer> forms = new TreeSet<>();
        for (DemonSkill s : kaigaku.skills()) {
            FormDef f = KaigakuArts.formOf(s);
            forms.add(f == null ? -1 : f.number());
        }
        ok &= check(results, forms.equals(new TreeSet<>(List.of(2, 3, 4, 5, 6))),
                "kaigaku uses thunder forms 2-6 only (no 1st or 7th) " + forms);

        List<BloodArt> arts = List.of(kaigaku, BloodArt.POT, BloodArt.EMOTION);
        StringBuilder miss = new StringBuilder();
        int fxBefore = SlashFx.sent;
        // Only landed black-lightning techniques are held to leaving crack; a miss is already
        // reported in miss.
        boolean alwaysCracked = true;
        for (BloodArt art : arts) {
            DemonLogic.setDemon(data, art);
            data.setKillPoints(400);
            player.m_21219_();
            player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 20);
            place.accept(2.5);
            DemonBasic.reset(player);
            float hp0 = dummy.m_21223_();
            if (DemonBasic.slash(player) < 1 || dummy.m_21223_() >= hp0) {
                miss.append(art.id()).append("#basic ");
            }
            for (int i = 0; i < art.skills().size(); i++) {
                DemonSkill skill = art.skills().get(i);
                player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 25);
                player.m_20334_(0, 0, 0);
                player.m_21219_();
                place.accept(3.5);
                data.setSelectedForm(i);
                data.setCooldownUntil(0L);
                data.setBreath(data.maxBreath());
                float hp = dummy.m_21223_();
                DemonArtExecutor.Result result = DemonArtExecutor.tryUse(player, data);
                pump.accept(40);
                boolean named = ko != null && ko.has(art.skillKey(skill));
                boolean landed = skill.kind() == DemonSkill.Kind.BUFF
                        ? (player.m_21023_(MobEffects.f_19600_)
                                || AkazaArts.isInvulnerable(player))
                        : (!dummy.m_6084_() || dummy.m_21223_() < hp);
                if (result != DemonArtExecutor.Result.OK || !landed || !named) {
                    miss.append(art.id()).append('#').append(skill.number())
                            .append(result != DemonArtExecutor.Result.OK ? "(" + result + ")" : "")
                            .append(named ? "" : "(no name)").append(' ');
                }
                if (art == kaigaku && landed && !dummy.m_21023_(crack)) alwaysCracked = false;
                // The 4th pot technique buffs the player with speed, strength and resistance.
                if (art == BloodArt.POT && skill.number() == 4) {
                    var spd = player.m_21124_(MobEffects.f_19596_);
                    var str = player.m_21124_(MobEffects.f_19600_);
                    var res = player.m_21124_(MobEffects.f_19606_);
                    // The label's II, III, II are amplifiers 1, 2, 1, counted from zero.
                    ok &= check(results, spd != null && spd.m_19564_() == 1
                                    && str != null && str.m_19564_() == 2
                                    && res != null && res.m_19564_() == 1
                                    && str.m_19557_() > 500,
                            "gyokko emerging from the vase: speed II, strength III, resistance II for 30 seconds");
                }
                if (!dummy.m_6084_()) {
                    miss.append(art.id()).append("(dummy died) ");
                    break;
                }
            }
        }
        // Checked after every set has run, so any technique that leaves the palette changed fails
        // here.
        ok &= check(results, SlashFx.palette == 0,
                "black lightning palette is restored after kaigaku's forms");
        ok &= check(results, alwaysCracked, "every black lightning technique leaves crack on the target");
        ok &= check(results, miss.length() == 0, "kaigaku, gyokko and hantengu: every basic attack and technique lands [" + miss + "]");
        ok &= check(results, SlashFx.sent - fxBefore > 60,
                "they draw black lightning, goldfish, water prisons, tentacles, sound rings and wood dragons ("
                        + (SlashFx.sent - fxBefore) + " effects)");

        // --- gyutaro's rotating slashes: 7 blocks away, hitting for 5 seconds ---
        BloodArt sickle = BloodArt.BLOOD_SICKLE;
        DemonLogic.setDemon(data, sickle);
        data.setKillPoints(400);
        player.m_21219_();
        // Player at z + 0.5 and dummy at z + 0.5 + 7.0 puts them exactly 7 blocks apart.
        player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        place.accept(7.0);
        // Index 2 is the third technique, using the same 0-based selection as the loops.
        data.setSelectedForm(2);
        data.setCooldownUntil(0L);
        data.setBreath(data.maxBreath());
        float h0 = dummy.m_21223_();
        DemonArtExecutor.Result r = DemonArtExecutor.tryUse(player, data);
        // The first hit comes at once...
        float oneFrame = h0 - dummy.m_21223_();
        // 110 ticks covers the 5 seconds the label promises. The total must exceed eight times the
        // first hit: a first hit of 4 needs more than 32 in all.
        pump.accept(110);
        float cumulative = h0 - dummy.m_21223_();
        ok &= check(results, r == DemonArtExecutor.Result.OK && oneFrame > 0 && cumulative > oneFrame * 8,
                "gyutaro's rotating circular slashes rage for 5 seconds and reach 7 blocks ("
                        + oneFrame + " then " + cumulative + ")");

        // --- cleanup ----------------------------------------------------------
        dummy.m_146870_();
        data.resetAll();
        return ok;
    }
}
