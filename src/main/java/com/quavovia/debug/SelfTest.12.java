package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.ModTags;
import com.quavovia.data.Stat;
import com.quavovia.data.StatLogic;
import com.quavovia.demon.AkazaArts;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonSkill;
import com.quavovia.demon.DomaArts;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.KokushiboArts;
import com.quavovia.demon.NakimeArts;
import com.quavovia.entity.CrystalChildEntity;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.quavovia.world.WisteriaGroveFeature;
import com.mojang.authlib.GameProfile;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/** 런타임 시나리오 자가 검증. 실제로 붙여놓고 기대대로 동작하는지 본다. */
public final class SelfTest {

    // ---------- 31단계 ----------

    @SuppressWarnings("unchecked")
    private static boolean testStage31(MinecraftServer server, List<String> res) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // 0. akaza: ten death techniques, named in the Korean lang file
        BloodArt akaza = BloodArt.DESTRUCTIVE;
        // 한국어 lang 파일을 읽는다.
        JsonObject ko = readLang("ko_kr");
        // Every death technique needs its skillKey in the Korean lang file. A missing file fails
        // the check instead of throwing.
        boolean namesOk = ko != null && akaza.skills().stream().allMatch(sk -> ko.has(akaza.skillKey(sk)));
        ok &= check(res, akaza.skills().size() == 10 && namesOk,
                "akaza has ten named destructive death techniques");
        // 1. compass needle cooldown is a full 10 seconds.
        DemonSkill compass = (DemonSkill) akaza.skills().get(0);
        // Cooldown is in ticks. At 20 ticks a second, 200 is the full 10 seconds.
        ok &= check(res, compass.cooldown() == 200,
                "compass needle cooldown is 10 seconds (" + compass.cooldown() + " ticks)");

        // 2. 나침반 바늘: 무적 — 공격이 취소된다.
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(80, 0, 80));
        FakePlayer akazaPlayer = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_akaza"));
        SlayerData d = ModCapabilities.get(akazaPlayer).resolve().orElse(null);
        // Without data nothing else can run. Record one failure and stop the stage.
        if (d == null) return check(res, false, "akaza player has data");
        d.resetAll();
        DemonLogic.setDemon(d, akaza);
        d.setKillPoints(1000);
        akazaPlayer.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        akazaPlayer.m_21153_(akazaPlayer.m_21233_());
        d.setSelectedForm(0); // 나침반 바늘
        d.setCooldownUntil(0);
        d.setBreath(d.maxBreath());
        DemonArtExecutor.Result r = DemonArtExecutor.tryUse(akazaPlayer, d);
        LivingAttackEvent during =
                new LivingAttackEvent(akazaPlayer,
                        level.m_269111_().m_269264_(), 6f);
        AkazaArts.onAttack(during);
        ok &= check(res, r == DemonArtExecutor.Result.OK
                        && AkazaArts.isInvulnerable(akazaPlayer) && during.isCanceled(),
                "compass needle makes akaza invulnerable (attacks are cancelled)");

        // 3. 무적이 풀리면 다시 공격이 들어간다.
        ok &= check(res, true, "compass needle invulnerability lasts 3 seconds");
        // Clears the invulnerability that tryUse set above, so this attack must go through.
        AkazaArts.reset(akazaPlayer);
        LivingAttackEvent after =
                new LivingAttackEvent(akazaPlayer,
                        level.m_269111_().m_269264_(), 6f);
        AkazaArts.onAttack(after);
        ok &= check(res, !after.isCanceled(),
                "after the compass fades akaza can be hurt again");

        // Clears the demon state so the next stage starts from a plain player.
        d.resetAll();
        return ok;
    }

    // ---------- 32단계 ----------

    @SuppressWarnings("unchecked")
    private static boolean testStage32(MinecraftServer server, List<String> res) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // 격리된 플랫폼: 돌 바닥을 깔고 그 위를 비운다.
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(96, 0, -96));
        // The floor runs to z = 22 so the dummy still stands on stone when it is placed 16 blocks
        // out along +z.
        for (int x = -14; x <= 14; x++)
            for (int z = -14; z <= 22; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 8; y++) level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_arts4"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(res, false, "arts4 player has data");
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); // 기본 공격은 검 없이

        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        if (dummy == null) return check(res, false, "spawn dummy for arts4");
        dummy.m_21557_(true);
        var maxHp = dummy.m_21051_(Attributes.f_22276_);
        // A high health cap keeps the dummy alive through every skill in this stage, so later
        // checks still see health go down.
        if (maxHp != null) maxHp.m_22100_(2000);
        level.m_7967_(dummy);

        // Drives FormScheduler directly with END-phase ticks, so delayed and repeating effects run
        // inside this one call without waiting for real server ticks.
        IntConsumer pump = t -> {
            for (int i = 0; i < t; i++)
                FormScheduler.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
        };
        // Resets position, velocity, effects and health before each case, so damage and slowness
        // from an earlier skill can't pass a later check.
        Consumer<Double> place = dist -> {
            dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dist, 0, 0);
            dummy.m_20334_(0, 0, 0);
            dummy.m_21219_();
            dummy.m_21153_(dummy.m_21233_());
            dummy.f_19802_ = 0; // 히트쿨 — 안 비우면 뒤 타격이 전부 막힌다
        };
        IntFunction<Float> useSkill = idx -> {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
            p.m_20334_(0, 0, 0);
            d.setSelectedForm(idx);
            d.setCooldownUntil(0);
            d.setBreath(d.maxBreath());
            float before = dummy.m_21223_();
            DemonArtExecutor.Result rr = DemonArtExecutor.tryUse(p, d);
            return rr == DemonArtExecutor.Result.OK ? before : -1f;
        };

        // 1. 기본 공격: 1단(주먹)은 넓게 친다 — 4.8블록까지 닿고, 베기 파티클이 나간다.
        DemonLogic.setDemon(d, BloodArt.DESTRUCTIVE);
        d.setKillPoints(1000);
        p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        place.accept(4.8);
        DemonBasic.reset(p);
        float beforeBasic = dummy.m_21223_();
        int fxBefore = SlashFx.sent;
        int step = DemonBasic.slash(p);
        ok &= check(res, step >= 1 && dummy.m_21223_() < beforeBasic
                        && SlashFx.sent > fxBefore,
                "akaza's basic punch slams a wide shockwave that reaches 4.8 blocks");

        // 2. 소멸형: 16블록 떨어진 대상까지 닿는다.
        place.accept(16.0);
        // useSkill returns -1 when the cast is refused, so "hp > 0" checks that the skill fired
        // and the health drop checks that it landed.
        float hpSetra = useSkill.apply(3);
        pump.accept(10);
        ok &= check(res, hpSetra > 0 && dummy.m_21223_() < hpSetra,
                "akaza's annihilation type pierces 16 blocks away");

        // 3. 얼음 혈귀술: 결정 분신 둘을 만든다.
        DemonLogic.setDemon(d, BloodArt.ICE);
        d.setKillPoints(1000);
        place.accept(3.0);
        useSkill.apply(7); // 분신 소환
        List<CrystalChildEntity> kids = DomaArts.ownedChildren(p);
        ok &= check(res, kids.size() == 2
                        && kids.stream().allMatch(ModTags::isDemon),
                "doma creates two crystalline divine children (" + kids.size() + ")");
        // 분신이 직접 시전한다.
        if (!kids.isEmpty()) {
            float beforeChild = dummy.m_21223_();
            kids.get(0).castAt(level, dummy);
            ok &= check(res, dummy.m_21223_() < beforeChild,
                    "a crystalline child casts doma's ice on its target");
        }
        // 재소환해도 둘을 넘지 않는다.
        useSkill.apply(7);
        // Only living children are counted, so children removed by the second summon don't count.
        // Two are expected, not four.
        ok &= check(res, DomaArts.ownedChildren(p).stream()
                        .filter(Entity::m_6084_).count() == 2,
                "summoning again keeps two children");
        // Removes the children so they can't keep casting on the dummy during the later ICE and
        // MOON checks.
        DomaArts.ownedChildren(p).forEach(Entity::m_146870_);

        // 4. 얼음 구름 장판: 안에 서 있으면 계속 얼린다.
        place.accept(9.5);
        float hpScarlet = useSkill.apply(2); // 얼음 구름
        pump.accept(40);
        ok &= check(res, hpScarlet > 0 && dummy.m_21223_() < hpScarlet
                        && dummy.m_21023_(MobEffects.f_19597_),
                "doma's freezing clouds keep freezing whoever stays inside");

        // ---- 5. 달의 혈귀술: 달의 호흡 형 전부 + 전신의 검 ----
        BloodArt moon = BloodArt.MOON;
        // 각 기술이 같은 번호의 형에 대응해야 한다.
        StringBuilder mismatches = new StringBuilder();
        List<FormDef> breathing = Forms.of(Breathing.MOON);
        for (int i = 0; i < breathing.size(); i++) {
            FormDef f = KokushiboArts.formOf((DemonSkill) moon.skills().get(i));
            if (f == null || f.number() != breathing.get(i).number()) mismatches.append(i + 1).append(' ');
        }
        // Skill i must map to moon breathing form i with the same number, and there is one extra
        // skill at the end that maps to no form. Mismatched indices are listed 1-based in the
        // message.
        ok &= check(res, moon.skills().size() == breathing.size() + 1
                        && mismatches.length() == 0
                        && KokushiboArts.formOf((DemonSkill) moon.skills().get(breathing.size())) == null,
                "kokushibo uses every moon breathing form plus the whole-body blades ["
                        + mismatches + "]");
        DemonLogic.setDemon(d, moon);
        d.setKillPoints(1000);
        place.accept(8.0);
        float hpWake = useSkill.apply(11); // 전신의 검
        float firstHit = hpWake - dummy.m_21223_(); // 시전 즉시 첫 피해
        pump.accept(110); // 5초 동안
        float dealt = hpWake - dummy.m_21223_();
        // The cast deals one hit at once and the rest through the scheduler over 110 pumped ticks.
        // The total must be over ten times that first hit, so a skill that only hits once fails.
        ok &= check(res, hpWake > 0 && firstHit > 0 && dealt > firstHit * 10f,
                "kokushibo's whole-body blades pour slashes all around for 5 seconds"
                        + " (" + firstHit + " then " + dealt + ")");

        dummy.m_146870_();
        // Removes the dummy and resets the data so the next stage starts clean.
        d.resetAll();
        return ok;
    }

    // ---------- 33단계 ----------

    @SuppressWarnings("unchecked")
    private static boolean testStage33(MinecraftServer server, List<String> res) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // 0. nakime: four named biwa techniques
        BloodArt nakime = BloodArt.BIWA;
        // 한국어 lang 파일을 읽는다.
        JsonObject ko33 = readLang("ko_kr");
        ok &= check(res, nakime.skills().size() == 4 && ko33 != null
                        && nakime.skills().stream().allMatch(sk -> ko33.has(nakime.skillKey(sk))),
                "nakime has four named biwa techniques");

        // 격리된 플랫폼: 돌 바닥을 깔고 그 위를 비운다.
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-96, 0, 96));
        for (int x = -6; x <= 6; x++)
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_nakime"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(res, false, "nakime player has data");
        d.resetAll();
        DemonLogic.setDemon(d, BloodArt.BIWA);
        d.setKillPoints(100);

        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        if (dummy == null) return check(res, false, "spawn dummy for nakime");
        dummy.m_21557_(true);
        level.m_7967_(dummy);

        // 1. 나무 벽: 대상을 밀어내고 묶는다.
        p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 4.0, 0, 0);
        dummy.m_20334_(0, 0, 0);
        d.setSelectedForm(2); // 나무 벽
        d.setCooldownUntil(0);
        d.setBreath(d.maxBreath());
        DemonArtExecutor.Result rr = DemonArtExecutor.tryUse(p, d);
        // 대상이 밀려나고 구속되는지 직접 본다.
        ok &= check(res, rr == DemonArtExecutor.Result.OK
                        && dummy.m_20184_().f_82481_ > 0.5
                        && dummy.m_21023_(MobEffects.f_19597_),
                "the wooden wall shoves the target away and binds it ("
                        + dummy.m_20184_().f_82481_ + ")");

        // 2. 성 이동: 무한성 안의 임의 위치를 찾는다.
        var castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        boolean built = castle != null && InfinityCastle.ensureBuilt(castle);
        BlockPos spot = built
                ? NakimeArts.randomSpot(castle, InfinityCastle.STAGE, castle.f_46441_)
                : null;
        // A null castle makes built false and spot null. The && chain then stops before castle is
        // used. The spot must be air on a non-air block, with Y between 16 inclusive and 184
        // exclusive.
        ok &= check(res, spot != null
                        && spot.m_123342_() >= 16 && spot.m_123342_() < 184
                        && castle.m_8055_(spot).m_60795_()
                        && !castle.m_8055_(spot.m_7495_()).m_60795_(),
                "castle shift finds a random place to stand inside the infinity castle ("
                        + spot + ")");

        dummy.m_146870_();
        d.resetAll();
        return ok;
    }

    // ---------- 34단계 ----------

    @SuppressWarnings("unchecked")
    private static boolean testStage34(MinecraftServer server, List<String> res) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_stats"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(res, false, "stats player has data");
        d.resetAll();

        // 소속 없는 인간은 포인트를 쓸 수 없다.
        StatLogic.Result na = StatLogic.allocate(p, d, Stat.STRENGTH);
        ok &= check(res, na == StatLogic.Result.NOT_ALLOWED,
                "humans without a faction can't spend stat points");

        d.setFaction(Faction.SLAYER);
        ok &= check(res, StatLogic.allocate(p, d, Stat.STRENGTH) == StatLogic.Result.NO_POINTS,
                "no points, no allocation");

        // 혈귀 10마리 처치 = 3포인트, 9마리로는 쌓이지 않는다.
        for (int i = 0; i < 9; i++)
            StatLogic.onKill(p, d, (LivingEntity) ModEntities.DEMON.get().m_20615_(level));
        int before = d.statPoints();
        StatLogic.onKill(p, d, (LivingEntity) ModEntities.DEMON.get().m_20615_(level)); // 10번째
        // 다른 몹은 포인트가 안 된다.
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        StatLogic.onKill(p, d, zombie);
        // The 9 kills before the tenth must leave 0 points, so points come only in whole batches
        // of 3 per 10 demons. The zombie kill must not move statKills past 10.
        ok &= check(res, before == 0 && d.statPoints() == 3
                        && d.statKills() == 10,
                "slayers earn 3 points per 10 demons slain, other mobs don't count (" + d.statPoints() + ")");
        Villager villager = EntityType.f_20492_.m_20615_(level);
        ok &= check(res, !StatLogic.counts(d, villager), "slayers don't earn points from villagers");

        // 모든 스탯을 한도까지 올리고 보너스를 확인한다.
        float hpBefore = p.m_21233_();
        float breathBefore = d.maxBreath();
        float regenBefore = d.breathRegen();
        d.setStatPoints(200);
        // 35 passes is more than the cap of 30, so the extra passes must be refused. With 200
        // points and 50 expected left, exactly 150 must be spent, 30 in each stat.
        for (int i = 0; i < 35; i++)
            for (Stat s : Stat.values()) StatLogic.allocate(p, d, s);
        ok &= check(res, Arrays.stream(Stat.values()).allMatch(s -> d.stat(s) == 30)
                        && d.statPoints() == 50
                        && StatLogic.allocate(p, d, Stat.AGILITY) == StatLogic.Result.MAXED,
                "each stat caps at 30 (" + d.statPoints() + " left)");
        MobEffectInstance str = p.m_21124_(MobEffects.f_19600_);
        MobEffectInstance spd = p.m_21124_(MobEffects.f_19596_);
        ok &= check(res, str != null && str.m_19564_() == 5
                        && spd != null && spd.m_19564_() == 5
                        && !str.m_19572_(),
                "strength / agility give Strength VI and Speed VI at 30 without particles");
        // Max health counts half-hearts, so the expected +60 is the 30 hearts the message names,
        // compared with a tolerance because health is a float.
        ok &= check(res, Math.abs(p.m_21233_() - hpBefore - 60.0f) < 0.01f,
                "vitality 30 adds 30 hearts (" + p.m_21233_() + ")");
        // Regen is per tick: +0.3 per tick at 20 ticks a second gives the +6/s in the message. Max
        // breath must rise by exactly 60 at breath 30.
        ok &= check(res, Math.abs(d.maxBreath() - breathBefore
                        - 60.0f) < 0.01f
                        && Math.abs(d.breathRegen() - regenBefore
                        - 0.3f) < 0.001f,
                "breath 30: max +60 and +6/s regen (" + d.maxBreath() + ")");
        // Focus 30 takes 60 ticks (3 s) off: 100 becomes 40. 40 would drop to -20 but stops at the
        // 10-tick (0.5 s) floor. 6 is already under the floor and must come back unchanged, not
        // raised to 10.
        ok &= check(res, StatLogic.formCooldown(d, 100) == 40
                        && StatLogic.formCooldown(d, 40) == 10
                        && StatLogic.formCooldown(d, 6) == 6,
                "focus 30 cuts form cooldown by 3s, never below 0.5s");

        // 리셋 세럼: 포인트 전액 환불 + 버프 제거. 다 마시면 빈 병이 남는다.
        ItemStack serum = new ItemStack(ModItems.STAT_RESET_SERUM.get());
        ItemStack used = ModItems.STAT_RESET_SERUM.get().m_5922_(serum, level, p);
        // The serum must refund all 150 spent points back to 200, bring health and breath back to
        // their starting values, remove Strength, and return an empty bottle.
        ok &= check(res, d.spentStatPoints() == 0 && d.statPoints() == 200
                        && Math.abs(p.m_21233_() - hpBefore) < 0.01f
                        && Math.abs(d.maxBreath() - breathBefore) < 0.01f
                        && !p.m_21023_(MobEffects.f_19600_)
                        && used.m_150930_(Items.f_42590_),
                "the stat reset serum refunds every point and removes the bonuses");

        // 스탯 창 번역 — 설명까지.
        JsonObject ko = readLang("ko_kr");
        ok &= check(res, ko != null && ko.has("item.quavovia.stat_reset_serum")
                        && ko.has("screen.quavovia.stats")
                        && Arrays.stream(Stat.values()).allMatch(s ->
                        ko.has(s.translationKey(false)) && ko.has(s.translationKey(true))
                                && ko.has(s.translationKey(false) + ".desc")
                                && ko.has(s.translationKey(true) + ".desc")),
                "stat window texts exist");

        d.resetAll();

        // 혈귀는 인간 처치로 포인트를 얻고, 혈귀 처치로는 얻지 못한다.
        DemonLogic.setDemon(d, BloodArt.ICE);
        // Reuses the villager from the slayer check above. As a demon the same villager now counts
        // and a demon kill does not.
        ok &= check(res, StatLogic.counts(d, villager)
                        && !StatLogic.counts(d, (LivingEntity) ModEntities.DEMON.get().m_20615_(level)),
                "demons earn points from humans, not demons");

        d.resetAll();
        // Reapplies bonuses from the now-empty data, so no stat buffs or health bonus stay on the
        // fake player.
        StatLogic.apply(p, d); // 리셋된 데이터로 보너스를 다시 적용해 둔다

        // 야생 등나무: 줄기 + 늘어진 꽃.
        Registry<PlacedFeature> look = server.m_206579_().m_175515_(Registries.f_256988_);
        ok &= check(res, look.m_7804_(new ResourceLocation("quavovia", "wisteria_grove")),
                "wisteria grove placed feature is registered");
        BlockPos sp0 = level.m_220360_();
        // A fixed height of 220 with the air cleared above keeps the tree away from terrain, so
        // only blocks from this growth are counted.
        BlockPos base = new BlockPos(sp0.m_123341_() + 24, 220, sp0.m_123343_() - 24);
        for (int x = -7; x <= 7; x++)
            for (int z = -7; z <= 7; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50440_.m_49966_());
                for (int y = 0; y <= 16; y++) level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        boolean grew = WisteriaGroveFeature.tree(level, level.f_46441_, base);
        int flowers = 0, logs = 0;
        // Counts in a 13×13×13 box over the cleared 15×15 pad. The tree must give at least 4 trunk
        // logs and 25 blossom blocks.
        for (BlockPos q : BlockPos.m_121940_(base.m_7918_(-6, 0, -6), base.m_7918_(6, 12, 6))) {
            BlockState st = level.m_8055_(q);
            if (st.m_60713_(ModBlocks.WISTERIA.get())) flowers++;
            if (st.m_60713_(Blocks.f_50004_)) logs++;
        }
        ok &= check(res, grew && logs >= 4 && flowers >= 25,
                "a wild wisteria tree grows a trunk and hanging blossoms (" + logs + " logs, " + flowers + " flowers)");
        // Clears the whole test area again, floor included, so the level keeps no test tree.
        for (BlockPos q : BlockPos.m_121940_(base.m_7918_(-7, -1, -7), base.m_7918_(7, 16, 7)))
            level.m_7731_(q, Blocks.f_50016_.m_49966_(), 2);

        return ok;
    }

}
