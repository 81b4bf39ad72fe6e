package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormKind;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.form.LoveForms;
import com.quavovia.form.WaterForms;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;

public final class SelfTest {

    /** 6단계: 호흡·폼, 태양 각성, 선발 시험 지형·스폰. */
    private static boolean testStage6(MinecraftServer server, List<String> out) {
        // Each check is combined with &=, which always evaluates its right side, so every later
        // check still runs and reports after an earlier one fails.
        boolean ok = true;

        // 폼 데이터 무결성
        JsonObject ko = readLang("ko_kr");
        JsonObject en = readLang("en_us");
        int totalForms = 0;
        List<String> missing = new ArrayList<>();
        for (Breathing b : Breathing.values()) {
            List<FormDef> forms = Forms.of(b);
            totalForms += forms.size();
            // Fewer than three forms counts as incomplete, even when every form has names.
            if (forms.size() < 3) {
                missing.add(b.id() + "(forms=" + forms.size() + ")");
            }
            for (FormDef f : forms) {
                // A language file that fails to load makes every key count as missing.
                if (ko == null || !ko.has(f.translationKey())) {
                    missing.add("ko:" + f.translationKey());
                }
                if (en == null || !en.has(f.translationKey())) {
                    missing.add("en:" + f.translationKey());
                }
            }
        }
        ok &= check(out, missing.isEmpty(),
                "every breathing has forms + names (" + totalForms + " forms) "
                        + (missing.isEmpty() ? "" : missing));
        // 모든 일족은 형이 있는 호흡으로 시작해야 한다.
        List<String> wrongFamily = new ArrayList<>();
        for (Family f : Family.values()) {
            // A family whose breathing has an empty form list is reported.
            if (Forms.of(f.breathing()).isEmpty()) {
                wrongFamily.add(f.id());
            }
        }
        ok &= check(out, wrongFamily.isEmpty(), "every family starts with a usable breathing " + wrongFamily);

        // 전투 시험용 지형: 돌 바닥과 그 위의 빈 공간
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        BlockPos base = ModCommands.findSafeSpawn(
                level, spawn.m_123341_() - 10, spawn.m_123343_() + 8);
        // The test floor is 13 by 23 columns, 299 in all. Each gets a floor one below base plus
        // six blocks set above it.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 16; dz++) {
                BlockPos floor = base.m_7918_(dx, -1, dz);
                level.m_46597_(floor, Blocks.f_50069_.m_49966_());
                for (int dy = 1; dy <= 6; dy++) {
                    level.m_46597_(floor.m_6630_(dy), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Forge hands out one fake player per level, so its slayer data is reset before each
        // section and again at the end; otherwise choices and trial state leak into other tests.
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        player.m_150109_().m_6211_();
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        // Without data, the whole stage returns false at once and no later check runs.
        if (d == null) {
            return check(out, false, "fake player data");
        }
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        // 허수아비 악귀 하나를 살아 있는 동안 모든 형에 재사용한다.
        List<String> failed = new ArrayList<>();
        List<String> noDamage = new ArrayList<>();
        // One dummy demon is shared across all breathings and replaced only when missing or dead,
        // so its state must be reset before every form.
        DemonEntity demon = null;
        for (Breathing b : Breathing.values()) {
            d.setBreathing(b);
            d.setGourdLevel(5);
            // Only use counters 0 to 15 are raised to 999, so a breathing with more than 16 forms
            // would test its later forms with their stored counts.
            for (int i = 0; i < 16; i++) {
                d.setFormUses(i, 999);
            }
            List<FormDef> forms = Forms.of(b);
            for (int i = 0; i < forms.size(); i++) {
                // 허수아비가 없거나 죽었으면 AI 없는 새 허수아비를 세운다.
                if (demon == null || !demon.m_6084_()) {
                    demon = ModEntities.DEMON.get().m_20615_(level);
                    demon.m_21557_(true);
                    // The demon stands two blocks further along z than the player, who is placed
                    // at +0.5 below.
                    demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(),
                            base.m_123343_() + 2.5, 0, 0);
                    level.m_7967_(demon);
                }
                // 매 형 전에 플레이어와 허수아비의 위치·속도·체력을 초기화한다.
                player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(),
                        base.m_123343_() + 0.5, 0, 0);
                player.m_20334_(0, 0, 0);
                demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(),
                        base.m_123343_() + 2.5, 0, 0);
                demon.m_20334_(0, 0, 0);
                demon.m_21153_(demon.m_21233_());
                // Without this reset, invulnerability left by the previous form would swallow this
                // form's hit.
                demon.f_19802_ = 0; // 앞 형태가 준 무적 틱으로 데미지가 무시되지 않도록
                // 앞 형이 남긴 효과와 불을 지운다.
                demon.m_21219_();
                demon.m_20095_();
                d.setSelectedForm(i);
                // Cooldown and breath are refilled before every form, so a failure reflects the
                // form itself and not resources spent by the one before.
                d.setCooldownUntil(0L);
                d.setBreath(d.maxBreath());
                float before = demon.m_21223_();
                FormExecutor.Result r = FormExecutor.tryUse(player, d);
                if (r != FormExecutor.Result.OK) {
                    failed.add(b.id() + "#" + forms.get(i).number() + "=" + r);
                }
                // The thunder first form runs delayed, so four server ticks are flushed here
                // before the health comparison below; moving this after that comparison would
                // report no damage.
                if (i == 0 && b == Breathing.THUNDER) {
                    // 벽력일섬은 지연 실행되므로 서버 틱을 직접 흘려 처리한다.
                    for (int t = 0; t < 4; t++) {
                        FormScheduler.onServerTick(
                                new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
                    }
                }
                if (i == 0) {
                    // 첫 형이 직접 타격형이면 허수아비 체력이 줄어야 한다.
                    FormKind k = forms.get(0).kind();
                    boolean direct = k == FormKind.ARC
                            || k == FormKind.DASH
                            || k == FormKind.THRUST
                            || k == FormKind.SPIN;
                    // Only ARC, DASH, THRUST and SPIN first forms must lower health; other kinds
                    // are exempt.
                    if (direct && demon.m_21223_() >= before) {
                        noDamage.add(b.id());
                    }
                    if (b == Breathing.INSECT) {
                        ok &= check(out, demon.m_21023_(ModEffects.WISTERIA_POISON.get()),
                                "insect breathing injects wisteria poison");
                    }
                    if (b == Breathing.SUN) {
                        ok &= check(out, demon.noRegenTicks() > 0 && demon.m_6060_(),
                                "sun breathing burns and stops demon regeneration");
                    }
                }
                // This runs for every SENSE form of the beast breathing, not only the first form.
                if (b == Breathing.BEAST && forms.get(i).kind() == FormKind.SENSE) {
                    ok &= check(out, demon.m_21023_(MobEffects.f_19619_),
                            "beast form 7 (spatial awareness) reveals nearby demons");
                }
            }
        }
        ok &= check(out, failed.isEmpty(),
                "every form of every breathing can be used " + failed);
        // 형 시전이 남긴 자기 버프를 정리한다.
        WaterForms.endCalm(player);
        LoveForms.endSway(player);
        ok &= check(out, noDamage.isEmpty(),
                "first form of every breathing damages a demon " + noDamage);
        if (demon != null) {
            demon.m_146870_();
        }
        // The main hand is emptied so the sword does not stay with the shared fake player.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // 카마도 탄지로 — 물의 호흡으로 시작, 그리고 유일하게 태양 각성 대상
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.KAMADO, null);
        ok &= check(out, d.breathing() == Breathing.WATER, "kamado starts with water breathing");
        // 경: 지속 집중 없이는 부족
        d.setKillPoints(SlayerRank.KANOE.points());
        d.setGourdLevel(4);
        ok &= check(out, !SlayerLogic.checkSunAwakening(d), "no sun awakening without constant concentration");
        // 경 미만: 지속 집중이 있어도 부족
        d.setGourdLevel(5);
        // One point below the KANOE threshold must fail even with gourd level 5, so the threshold
        // is inclusive.
        d.setKillPoints(SlayerRank.KANOE.points() - 1);
        ok &= check(out, !SlayerLogic.checkSunAwakening(d), "no sun awakening below rank 경");
        // 경 + 지속 집중 달성
        d.setKillPoints(SlayerRank.KANOE.points());
        // Nonzero use count and selected form 2 let the check below see that awakening resets both
        // to 0.
        d.setFormUses(0, 50);
        d.setSelectedForm(2);
        ok &= check(out, SlayerLogic.checkSunAwakening(d)
                        && d.breathing() == Breathing.SUN && d.formUses(0) == 0 && d.selectedForm() == 0,
                "kamado awakens sun breathing at 경 + constant concentration");
        // 반복 호출돼도 두 번 일어나지 않음
        ok &= check(out, !SlayerLogic.checkSunAwakening(d), "sun awakening only happens once");
        // 태양 호흡은 카마도 외 누구도 각성하지 않는다
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        // KINOE points and gourd level 5 must still not awaken sun breathing outside the Kamado
        // family.
        d.setKillPoints(SlayerRank.KINOE.points());
        d.setGourdLevel(5);
        ok &= check(out, !SlayerLogic.checkSunAwakening(d), "other families never awaken sun breathing");

        // 선발 시험 차원 — 항상 밤, 지형, 등나무 산 생태
        d.resetAll();
        ServerLevel arena = server.m_129880_(ModDimensions.FINAL_SELECTION);
        ok &= check(out, arena != null, "final selection dimension loaded");
        if (arena != null) {
            // 고정 시간이 18000이고 낮이 아니어야 한다.
            long fixed = arena.m_6042_().f_63854_().orElse(-1L);
            ok &= check(out, fixed == 18000L && !arena.m_46461_(),
                    "final selection is always night (fixedTime=" + fixed + ")");
            BlockPos c = TrialLogic.arenaCenter(player);
            BlockPos safe = ModCommands.findSafeSpawn(
                    arena, c.m_123341_(), c.m_123343_());
            boolean ground = !arena.m_8055_(safe.m_7495_()).m_60795_()
                    && arena.m_8055_(safe).m_60795_();
            ok &= check(out, ground && safe.m_123342_() > 40,
                    "arena has solid ground to land on (" + safe.m_123344_() + ", "
                            + arena.m_8055_(safe.m_7495_()).m_60734_().m_49954_().getString() + ")");
            Holder<Biome> biome = arena.m_204166_(safe);
            boolean wisteria = biome.m_203373_(new ResourceLocation("quavovia", "wisteria_mountain"));
            List<MobSpawnSettings.SpawnerData> mobs = biome.m_203334_().m_47518_()
                    .m_151798_(MobCategory.MONSTER).m_146338_();
            // Weights of every demon entry are summed, so several entries together can reach the
            // 100 threshold.
            int weight = mobs.stream()
                    .filter(m -> m.f_48404_ == ModEntities.DEMON.get())
                    .mapToInt(m -> m.m_142631_().m_146281_()).sum();
            ok &= check(out, wisteria && weight >= 100,
                    "arena biome is wisteria mountain with heavy demon spawns (weight " + weight + ")");
            // 스폰 규칙이 실제로 아레나 땅 위의 자연 스폰을 허용하는지 확인한다.
            int allowed = 0;
            // A fixed seed of 42 makes the 64 rolls repeat across runs. The check passes if any
            // single roll allows a spawn.
            RandomSource rnd = RandomSource.m_216335_(42L);
            for (int i = 0; i < 64; i++) {
                if (SpawnPlacements.m_217074_(ModEntities.DEMON.get(), arena,
                        MobSpawnType.NATURAL, safe, rnd)) {
                    allowed++;
                }
            }
            ok &= check(out, allowed > 0, "demons may naturally spawn on arena ground ("
                    + allowed + "/64 rolls)");
        }
        // 본세계 평원에도 악귀가 나온다
        Holder.Reference<Biome> plains = server.m_206579_()
                .m_175515_(Registries.f_256952_)
                .m_246971_(Biomes.f_48202_);
        int pw = plains.m_203334_().m_47518_().m_151798_(MobCategory.MONSTER).m_146338_()
                .stream().filter(m -> m.f_48404_ == ModEntities.DEMON.get())
                .mapToInt(m -> m.m_142631_().m_146281_()).sum();
        // Plains must carry a summed demon weight of at least 70.
        ok &= check(out, pw >= 70, "overworld plains spawn demons at night (weight " + pw + ")");

        // 시험 텔레포트가 제단을 기억하고, 돌아갈 자리를 남긴다
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        BlockPos altar = spawn.m_7918_(3, 0, 3);
        TrialLogic.start(player, altar, false);
        ok &= check(out, d.trialActive() && d.trialReturnPos() == altar.m_7494_().m_121878_()
                        && d.trialReturnDim().equals("minecraft:overworld")
                        && d.trialAltar() == TrialLogic.arenaCenter(player).m_121878_(),
                "trial remembers the altar to return to and the arena center");
        // Trial state is cleared before the full reset so no active trial stays on the shared fake
        // player.
        d.clearTrial();
        d.resetAll();
        return ok;
    }

}
