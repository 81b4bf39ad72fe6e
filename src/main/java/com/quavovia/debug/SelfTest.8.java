package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.form.SerpentForms;
import com.quavovia.form.SoundForms;
import com.quavovia.form.ThunderForms;
import com.quavovia.form.WindForms;
import com.quavovia.fx.SlashFx;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;

/**
 * These are in-game checks. Each stage sets up a fake player, runs the code under test, and adds
 * pass or fail lines to out through check. A stage returns false if any check fails.
 */
public final class SelfTest {

    /** 번개의 호흡: 모든 폼의 적중·이펙트, 준비 자세의 즉시 1형, Shift+R 육연의 잠금·적중·쿨다운. */
    private static boolean testStage13(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        // The arena is centred at an offset from spawn that differs per stage, so the stages do
        // not build over each other. A floor is laid at y-1 and the space above it is filled, so
        // demons up to 8 blocks ahead plus the dash distance stay inside.
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(18, 0, 18));
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 22; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 5; y++) {
                    level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                }
            }
        }
        // Each stage uses a new random UUID, so it does not share slayer data with another run.
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_thunder"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) {
            // Without slayer data the stage cannot run, so it records one failure and stops.
            return check(out, false, "thunder player has data");
        }
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.AGATSUMA, null);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject lang = readLang("ko_kr");
        List<FormDef> forms = Forms.of(Breathing.THUNDER);

        // 신속(101)과 육연은 1형의 변형으로 표시된다
        FormDef god = forms.stream().filter(f -> f.number() == 101).findFirst().orElse(null);
        // Godspeed (number 101) and Sixfold both report display number 1.
        ok &= check(out, god != null && god.displayNumber() == 1 && ThunderForms.SIX.displayNumber() == 1,
                "Godspeed and Sixfold are shown as variants of form 1");

        // 폼마다 적을 세울 거리(없으면 4칸)
        Map<Integer, Double> dist = Map.of(1, 5.0, 101, 8.0, 7, 8.0, 2, 2.5, 3, 3.0,
                4, 6.0, 5, 3.0, 6, 4.0);
        StringBuilder missed = new StringBuilder();
        // SlashFx.sent is a running counter. Only the difference across the whole loop is checked,
        // so the 300 threshold covers all thunder forms together, not each one.
        int fx0 = SlashFx.sent;
        List<FormDef> all = new java.util.ArrayList<>(forms); // 신속의 일격도 이 배열을 그대로 친다
        for (FormDef def : all) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = com.quavovia.registry.ModEntities.DEMON.get().m_20615_(level);
            // A failed spawn skips the form silently. It is not added to missed, so that form can
            // pass without being checked.
            if (demon == null) continue;
            // Yaw 0 faces +z, so the demon stands straight ahead of the player. For example, form
            // 2 puts it at base z + 0.5 + 2.5 = base z + 3.0, and forms missing from the map use 4
            // blocks.
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 4.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();

            boolean handled = ThunderForms.perform(p, def, 7f * (float) def.mult());
            // The scheduler is driven by hand with 30 synthetic END-phase ticks, so delayed steps
            // run before the hit check. A form whose last hit lands after the 30th step is
            // reported as a miss.
            for (int i = 0; i < 30; i++) {
                com.quavovia.form.FormScheduler.onServerTick(
                        new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            }
            // A demon that died or lost any health counts as hit. The form's own damage is 7 ×
            // mult, e.g. mult 1.5 gives 10.5.
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            // If the ko_kr language file cannot be read, every form is reported as "(no name)".
            boolean named = lang != null && lang.has(def.translationKey());
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)").append(hit ? "" : "(miss)")
                        .append(named ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            p.m_21219_();
        }
        // missed lists each failing form number with its reasons. An empty list means every form
        // moved, hit and had a name.
        ok &= check(out, missed.length() == 0, "every thunder form has its own motion and hits a demon ["
                + missed + "]");
        // 깜빡이는 번개 + 번개 잔류 이펙트 수
        ok &= check(out, SlashFx.sent - fx0 > 300,
                "thunder forms leave flickering bolts and lightning residue (" + (SlashFx.sent - fx0) + " effects)");

        // 준비 자세(8)에서 1형은 즉시 돌진한다
        p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
        ThunderForms.setStance(p, 8);
        double z0 = p.m_20189_();
        // No scheduler ticks are run here, so the dash must move the player more than 5 blocks
        // along +z right away. This relies on forms.get(0) being form 1.
        ThunderForms.perform(p, forms.get(0), 1f);
        ok &= check(out, p.m_20189_() > z0 + 5.0, "from the charged stance Thunderclap and Flash is instant (z "
                + String.format("%.1f -> %.1f", z0, p.m_20189_()) + ")");
        p.m_21219_();

        // Shift+R 육연: 숙련이 없으면 잠기고, 숙련 뒤에는 적을 맞히며, 이어서 쿨다운에 걸린다
        p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
        d.setCooldownUntil(0L);
        d.setBreath(d.maxBreath());
        d.setFormUses(0, 0);
        // This is the same call as below, with uses set to 0, so LOCKED can only come from missing
        // training. Cooldown and breath are already reset.
        boolean locked = ThunderForms.trySix(p, d) == FormExecutor.Result.LOCKED; // 숙련 0이면 거부
        // Setting uses to 10 is what unlocks Sixfold for the next call. A lower unlock threshold
        // still passes, but a higher one makes sr LOCKED.
        d.setFormUses(0, 10);

        DemonEntity demon = com.quavovia.registry.ModEntities.DEMON.get().m_20615_(level);
        boolean sixHit = false;
        // This starts as NOT_SLAYER so that, if the demon cannot be created, the final check fails
        // instead of passing unchecked.
        FormExecutor.Result sr = FormExecutor.Result.NOT_SLAYER;
        if (demon != null) {
            // 적을 앞 5칸에 세운다
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 5.5, 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();
            sr = ThunderForms.trySix(p, d);
            for (int i = 0; i < 20; i++) {
                com.quavovia.form.FormScheduler.onServerTick(
                        new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            }
            sixHit = !demon.m_6084_() || demon.m_21223_() < before;
            demon.m_146870_();
        }
        // No cooldown reset comes between this call and the successful one, so the OK call itself
        // must have set the Sixfold cooldown.
        boolean sixCd = ThunderForms.trySix(p, d) == FormExecutor.Result.COOLDOWN;
        ok &= check(out, locked && sr == FormExecutor.Result.OK && sixHit && sixCd,
                "Shift+R Sixfold needs training, zigzags through the demon and has its own cooldown (" + sr + ")");

        // Data and the held sword are cleared so that later stages start from a blank player.
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    /** 검 관련 게임룰 3종: 기본(닛치린만) → ANY_SWORD(다른 검도 OK) → ANY_WEAPON(도끼도 OK) → BARE_HANDS(맨손도 OK,
     *  딜은 기본공격력 3.5). 항상 OFF로 정리. */
    private static boolean testStage14(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        net.minecraft.world.level.GameRules rules = level.m_46469_();
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_rules"));
        // No arena is built here because only the use result is checked, never a hit.
        p.m_7678_(level.m_220360_().m_123341_() + 0.5, 200, level.m_220360_().m_123343_() + 0.5, 0f, 0f);
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(out, false, "rules player has data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);

        // Cooldown, breath and selected form are reset before every attempt, so only the held item
        // and the game rules decide the result.
        java.util.function.Supplier<FormExecutor.Result> use = () -> {
            d.setCooldownUntil(0L);
            d.setBreath(d.maxBreath());
            d.setSelectedForm(0);
            return FormExecutor.tryUse(p, d);
        };
        InteractionHand H = InteractionHand.MAIN_HAND;
        try {
            // 1) 기본 규칙(false): 일반 검은 거부
            p.m_21008_(H, new ItemStack(net.minecraft.world.item.Items.f_42388_));
            boolean defSword = use.get() == FormExecutor.Result.NO_SWORD;
            p.m_21008_(H, ItemStack.f_41583_); // 맨손도 NO_SWORD
            boolean defBare = use.get() == FormExecutor.Result.NO_SWORD;
            ok &= check(out, defSword && defBare, "by default only nichirin swords can use breathing forms");

            // 2) ANY_SWORD: 일반 검에서 발동 (도끼는 여전히 거부)
            rules.m_46170_(com.quavovia.data.SwordRules.ANY_SWORD).m_46246_(true, server);
            p.m_21008_(H, new ItemStack(net.minecraft.world.item.Items.f_42388_));
            boolean sword = use.get() == FormExecutor.Result.OK;
            p.m_21008_(H, new ItemStack(net.minecraft.world.item.Items.f_42386_));
            boolean axeBlocked = use.get() == FormExecutor.Result.NO_SWORD;

            // 3) ANY_WEAPON: 도끼에서도 발동
            rules.m_46170_(com.quavovia.data.SwordRules.ANY_WEAPON).m_46246_(true, server);
            boolean axe = use.get() == FormExecutor.Result.OK;

            // 4) BARE_HANDS: 빈손에서 발동 + 기본공격력이 3.5
            p.m_21008_(H, ItemStack.f_41583_);
            // This is still blocked with ANY_SWORD and ANY_WEAPON on, which shows that neither
            // weapon rule allows an empty hand.
            boolean bareBlocked = use.get() == FormExecutor.Result.NO_SWORD;
            rules.m_46170_(com.quavovia.data.SwordRules.BARE_HANDS).m_46246_(true, server);
            boolean bare = use.get() == FormExecutor.Result.OK;
            // With bare hands allowed and nothing held, the base damage must be 3.5.
            double dmg = com.quavovia.data.SwordRules.baseDamage(p);

            ok &= check(out, sword && axeBlocked && axe && bareBlocked && bare && Math.abs(dmg - 3.5) < 0.01,
                    "game rules allow any sword / any weapon / bare hands (bare damage " + dmg + ")");
        } finally {
            // 검사가 실패해도 게임룰을 원복한다
            rules.m_46170_(com.quavovia.data.SwordRules.ANY_SWORD).m_46246_(false, server);
            rules.m_46170_(com.quavovia.data.SwordRules.ANY_WEAPON).m_46246_(false, server);
            rules.m_46170_(com.quavovia.data.SwordRules.BARE_HANDS).m_46246_(false, server);
            d.resetAll();
            p.m_21008_(H, ItemStack.f_41583_);
        }
        return ok;
    }

    /** 바람의 호흡: 모든 폼이 고유 모션으로 적을 맞히고 이름이 있으며, 회오리·발톱 바람 이펙트를 남기는지. */
    private static boolean testStage15(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-18, 0, 18));
        // This arena has a shorter z range than the thunder one, since wind demons stand at most 6
        // blocks ahead.
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_wind"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(out, false, "wind player has data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.SHINAZUGAWA, null);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject lang = readLang("ko_kr");

        // 폼마다 적을 세울 거리(없으면 3칸)
        Map<Integer, Double> dist = Map.of(1, 5.0, 2, 3.0, 3, 2.5, 4, 3.0, 5, 2.5, 6, 4.0, 7, 3.0, 8, 6.0, 9, 3.0);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef def : Forms.of(Breathing.WIND)) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();

            boolean handled = WindForms.perform(p, def, 7f * (float) def.mult());
            for (int i = 0; i < 30; i++) FormScheduler.onServerTick(
                    new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            boolean named = lang != null && lang.has(def.translationKey());
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)").append(hit ? "" : "(miss)")
                        .append(named ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            p.m_21219_();
        }
        ok &= check(out, missed.length() == 0, "every wind form has its own motion and hits a demon [" + missed + "]");
        ok &= check(out, SlashFx.sent - fx0 > 200,
                "wind forms draw whirlwind tubes and claw winds (" + (SlashFx.sent - fx0) + " effects)");

        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    /** 뱀의 호흡: 모든 폼이 흰 뱀을 부르며 적을 맞히고 이름이 있는지. */
    private static boolean testStage16(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-18, 0, -18));
        // This arena sits diagonally opposite the wind one from spawn, with the same size.
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_serpent"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(out, false, "serpent player has data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.IGURO, null);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject lang = readLang("ko_kr");

        // 폼마다 적을 세울 거리(없으면 3칸)
        Map<Integer, Double> dist = Map.of(1, 3.5, 2, 5.0, 3, 3.0, 4, 4.0, 5, 6.0);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef def : Forms.of(Breathing.SERPENT)) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();

            boolean handled = SerpentForms.perform(p, def, 7f * (float) def.mult());
            for (int i = 0; i < 30; i++) FormScheduler.onServerTick(
                    new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            boolean named = lang != null && lang.has(def.translationKey());
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)").append(hit ? "" : "(miss)")
                        .append(named ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            p.m_21219_();
        }
        ok &= check(out, missed.length() == 0,
                "every serpent form summons a white snake and hits a demon and hits a demon [" + missed + "]");
        ok &= check(out, SlashFx.sent - fx0 > 15, "serpent forms draw snakes (" + (SlashFx.sent - fx0) + " effects)");

        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    /** 소리의 호흡: 모든 폼이 불꽃놀이처럼 터지며 적을 맞히고 이름이 있는지. */
    private static boolean testStage17(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(24, 0, -24));
        // This arena is placed further out from spawn than the others, with the same size.
        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 16; z++) {
                level.m_46597_(base.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
                for (int y = 0; y <= 6; y++) level.m_46597_(base.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
            }
        }
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_sound"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return check(out, false, "sound player has data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.UZUI, null);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        JsonObject lang = readLang("ko_kr");

        // 폼마다 적을 세울 거리(없으면 3칸)
        Map<Integer, Double> dist = Map.of(1, 3.0, 4, 3.0, 5, 4.0);
        StringBuilder missed = new StringBuilder();
        int fx0 = SlashFx.sent;
        for (FormDef def : Forms.of(Breathing.SOUND)) {
            p.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon == null) continue;
            demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5 + dist.getOrDefault(def.number(), 3.0), 0f, 0f);
            demon.m_21557_(true);
            level.m_7967_(demon);
            float before = demon.m_21223_();

            boolean handled = SoundForms.perform(p, def, 7f * (float) def.mult());
            for (int i = 0; i < 30; i++) FormScheduler.onServerTick(
                    new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            boolean hit = !demon.m_6084_() || demon.m_21223_() < before;
            boolean named = lang != null && lang.has(def.translationKey());
            if (!handled || !hit || !named) {
                missed.append(def.number()).append(handled ? "" : "(no motion)").append(hit ? "" : "(miss)")
                        .append(named ? "" : "(no name)").append(' ');
            }
            demon.m_146870_();
            p.m_21219_();
        }
        ok &= check(out, missed.length() == 0,
                "every sound form explodes like fireworks and hits a demon [" + missed + "]");
        ok &= check(out, SlashFx.sent - fx0 > 15, "sound forms burst fireworks (" + (SlashFx.sent - fx0) + " effects)");

        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

}
