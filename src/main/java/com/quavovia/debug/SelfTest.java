package com.quavovia.debug;
import com.quavovia.QuavoVia;
import com.quavovia.boss.BossDirector;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.Forms;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.server.ServerStartedEvent;

public final class SelfTest {

    /**
     * Runs only when the JVM system property krds.selftest is "true" (case ignored); otherwise
     * server start is untouched.
     */
    public static void onServerStarted(ServerStartedEvent event) {
        if (!Boolean.getBoolean("krds.selftest")) {
            return;
        }
        MinecraftServer server = event.getServer();
        List<String> out = new ArrayList<>();
        boolean ok = true;
        // Held on for the whole run and cleared after the catch, so a test that throws still
        // leaves it reset.
        BossDirector.TEST_SKIP_ENTITY_LOAD = true;
        try {
            // &= does not short-circuit, so a failed test does not skip the later ones. A thrown
            // exception does skip every test after it.
            ok &= testYoko(server, out);
            ok &= testDemon(server, out);
            ok &= testSlayerData(out);
            ok &= testSafeSpawn(server, out);
            ok &= testFormRules(out);
            ok &= testFormExecution(server, out);
            ok &= testRanks(out);
            ok &= testStage4World(server, out);
            ok &= testStage5(server, out);
            ok &= testStage6(server, out);
            ok &= testStage7(server, out);
            ok &= testStage8(server, out);
            ok &= testStage9a(server, out);
            ok &= testStage9b(server, out);
            ok &= testStage10(server, out);
            ok &= testStage11(server, out);
            ok &= testStage12(server, out);
            ok &= testStage13(server, out);
            ok &= testStage14(server, out);
            ok &= testStage15(server, out);
            ok &= testStage16(server, out);
            ok &= testStage17(server, out);
            ok &= testStage18(server, out);
            ok &= testStage19(server, out);
            ok &= testStage20(server, out);
            ok &= testStage21(server, out);
            ok &= testStage22(server, out);
            ok &= testStage23(server, out);
            ok &= testStage24(server, out);
            ok &= testStage25(server, out);
            ok &= testStage26(server, out);
            ok &= testStage27(server, out);
            ok &= testStage28(server, out);
            ok &= testStage29(server, out);
            ok &= testStage30(server, out);
            ok &= testStage31(server, out);
            ok &= testStage32(server, out);
            ok &= testStage33(server, out);
            ok &= testStage34(server, out);
            ok &= testStage35(server, out);
            ok &= testStage36(server, out);
            ok &= testStage37(server, out);
            ok &= testStage38(server, out);
            ok &= testStage39(server, out);
            ok &= testStage40(server, out);
            ok &= testStage41(server, out);
            ok &= testStage42(server, out);
            ok &= testStage43(server, out);
            ok &= testStage44(server, out);
            ok &= testStage45(server, out);
        } catch (Throwable t) {
            ok = false;
            out.add("FAIL exception: " + t);
            QuavoVia.LOGGER.error("[KRDS-SELFTEST] exception", t);
        }
        BossDirector.TEST_SKIP_ENTITY_LOAD = false;
        // The verdict is always the last line, both in the log and in the file.
        out.add(ok ? "RESULT: PASS" : "RESULT: FAIL");
        for (String line : out) {
            QuavoVia.LOGGER.info("[KRDS-SELFTEST] {}", line);
        }
        try {
            // Written to the working directory, replacing any earlier report. A write failure is
            // ignored, which leaves the log lines as the only record.
            Files.write(Path.of("krds_selftest.txt"), out,
                    StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        // Called last, after the report is out, on both the pass and the fail path.
        server.m_7570_(false);
    }

    private static boolean testYoko(MinecraftServer server, List<String> out) {
        ServerLevel yoko = server.m_129880_(ModDimensions.YOKO_MOUNTAIN);
        if (yoko == null) {
            out.add("FAIL yoko dimension missing");
            return false;
        }
        // -1 stands for no fixed time. The pass condition needs exactly 6000.
        long fixed = yoko.m_6042_().f_63854_().orElse(-1);
        out.add("OK yoko dimension loaded (fixedTime=" + fixed + ", skyDarken=" + yoko.m_7445_() + ")");

        Block ironOre = ModBlocks.SCARLET_IRON_ORE.get();
        Block crystalOre = ModBlocks.SCARLET_ORE.get();
        // The sentinels stay at 999 / -999 when nothing is found. With no ore, lowestOre stays 999
        // and still meets >= 80, so iron > 0 is what catches an empty scan.
        int iron = 0, crystal = 0, lowestOre = 999, minTop = 999, maxTop = -999;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // 5x5 chunks around the origin, each read over Y 0..255. That is 25 * 16 * 16 * 256 =
        // 1,638,400 block lookups. Ore outside that Y range is not counted.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                LevelChunk chunk = yoko.m_6325_(cx, cz);
                // Surface height is sampled only at the chunk-local column (8,8), not over the
                // whole chunk.
                int top = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, 8, 8);
                minTop = Math.min(minTop, top);
                maxTop = Math.max(maxTop, top);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = 0; y < 256; y++) {
                            pos.m_122178_(chunk.m_7697_().m_45604_() + x, y,
                                    chunk.m_7697_().m_45605_() + z);
                            Block b = chunk.m_8055_(pos).m_60734_();
                            if (b == ironOre) {
                                iron++;
                                lowestOre = Math.min(lowestOre, y);
                            } else if (b == crystalOre) {
                                crystal++;
                                lowestOre = Math.min(lowestOre, y);
                            }
                        }
                    }
                }
            }
        }
        out.add("INFO terrain surface height range in 5x5 chunks: " + minTop + " ~ " + maxTop);
        out.add("INFO scarlet_iron_ore=" + iron + ", scarlet_ore=" + crystal
                + ", lowest ore Y=" + lowestOre);
        // scarlet_ore is reported but plays no part in the pass condition.
        boolean ok = fixed == 6000 && iron > 0 && lowestOre >= 80;
        out.add(ok ? "OK yoko fixed at noon, ores generate at Y>=80" : "FAIL yoko checks");
        return ok;
    }

    private static boolean testDemon(MinecraftServer server, List<String> out) {
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();

        DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
        if (demon == null) {
            out.add("FAIL could not create demon");
            return false;
        }
        demon.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5, 0, 0);
        level.m_7967_(demon);

        // Generic damage should not kill a demon.
        demon.m_6469_(level.m_269111_().m_269264_(), 1000);
        // Passing needs the demon alive with at most 1 health left. A demon that ignored the hit
        // entirely would fail.
        boolean survived = demon.m_6084_() && demon.m_21223_() <= 1f;
        out.add((survived ? "OK " : "FAIL ") + "demon survives non-nichirin damage (health="
                + demon.m_21223_() + ")");

        // A slayer holding a nichirin sword deals full damage.
        Zombie slayer = EntityType.f_20501_.m_20615_(level);
        boolean slain = false;
        if (slayer != null) {
            slayer.m_7678_(spawn.m_123341_() + 1.5, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5, 0, 0);
            slayer.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
            demon.f_19802_ = 0;
            demon.m_6469_(level.m_269111_().m_269333_(slayer), 1000);
            slain = !demon.m_6084_();
            slayer.m_146870_();
        }
        out.add((slain ? "OK " : "FAIL ") + "demon dies to nichirin sword");

        // Sunlight on yoko.
        if (demon.m_6084_()) {
            demon.m_146870_();
        }
        boolean burns = false;
        ServerLevel yoko = server.m_129880_(ModDimensions.YOKO_MOUNTAIN);
        if (yoko != null) {
            BlockPos top = yoko.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.f_121853_);
            DemonEntity sunDemon = ModEntities.DEMON.get().m_20615_(yoko);
            if (sunDemon != null) {
                sunDemon.m_7678_(top.m_123341_() + 0.5, top.m_123342_() + 1, top.m_123343_() + 0.5, 0, 0);
                yoko.m_7967_(sunDemon);
                // Checks only the sunlight test itself, not any burn damage.
                burns = sunDemon.isInSunlight();
                sunDemon.m_146870_();
            }
        }
        out.add((burns ? "OK " : "FAIL ") + "demon is in sunlight on Yoko Mountain");
        return survived && slain && burns;
    }

    private static boolean testSlayerData(List<String> out) {
        boolean ok = true;
        SlayerData d = new SlayerData();
        ok &= check(out, d.faction() == Faction.NONE, "new player has no faction");
        // The order matters. The refused demon choice must leave d unchosen so the insect choice
        // can succeed, and that success is what makes the third choice a repeat.
        ok &= check(out, !SlayerLogic.applyChoice(d, Faction.DEMON, Family.KAMADO, null),
                "demon faction is locked");
        ok &= check(out, SlayerLogic.applyChoice(d, Faction.SLAYER, Family.KOCHO, Breathing.INSECT)
                        && d.breathing() == Breathing.INSECT, "kocho can choose insect breathing");
        ok &= check(out, !SlayerLogic.applyChoice(d, Faction.SLAYER, Family.RENGOKU, null),
                "cannot choose twice");

        SlayerData k = new SlayerData();
        SlayerLogic.applyChoice(k, Faction.SLAYER, Family.KAMADO, Breathing.INSECT);
        ok &= check(out, k.breathing() == Breathing.WATER, "kamado invalid breathing falls back to water");

        // A new record starts at 100 breath: 100 - 30 = 70.
        ok &= check(out, k.consumeBreath(30) && Math.abs(k.breath() - 70f) < 0.01,
                "consume 30 breath -> 70");
        ok &= check(out, !k.consumeBreath(500), "cannot consume more than current breath");

        SlayerData copy = new SlayerData();
        copy.load(k.save());
        // Expecting 70 here also shows that the refused 500 consume did not drain anything.
        ok &= check(out, copy.family() == Family.KAMADO && Math.abs(copy.breath() - 70f) < 0.01,
                "save/load keeps data");
        return ok;
    }

    private static boolean testSafeSpawn(MinecraftServer server, List<String> out) {
        ServerLevel yoko = server.m_129880_(ModDimensions.YOKO_MOUNTAIN);
        if (yoko == null) return check(out, false, "safe spawn: yoko missing");
        // The far point forces chunks at (3000,-3000) to be generated.
        BlockPos far = ModCommands.findSafeSpawn(yoko, 3000, -3000);
        BlockPos origin = ModCommands.findSafeSpawn(yoko, 0, 0);
        out.add("INFO safe spawn yoko (0,0) -> Y=" + origin.m_123342_()
                + ", (3000,-3000) -> Y=" + far.m_123342_());
        return check(out, origin.m_123342_() > 40 && far.m_123342_() > 40,
                "/krds yoko lands on the surface, not Y=0");
    }

    private static boolean testFormRules(List<String> out) {
        boolean ok = true;
        ok &= check(out, Forms.of(Breathing.WATER).size() == 11
                        && Forms.of(Breathing.FLAME).size() == 6
                        && Forms.of(Breathing.THUNDER).size() == 8,
                "form counts: water 11, flame 6, thunder 8 (with Godspeed)");
        ok &= check(out, Forms.of(Breathing.SUN).size() == 13
                        && Family.KAMADO.breathing() == Breathing.WATER,
                "sun breathing has 13 forms; kamado starts on water");

        SlayerData d = new SlayerData();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        // Form indices are zero-based: addFormUse(0) counts uses of form 1.
        ok &= check(out, SlayerLogic.unlockedCount(d) == 1, "new slayer has only form 1");

        // Use form 1 enough times -> form 2 unlocks.
        for (int i = 0; i < SlayerLogic.requiredPrevUses(1); i++) {
            d.addFormUse(0);
        }
        ok &= check(out, SlayerLogic.unlockedCount(d) == 2, "form 2 unlocks after using form 1 enough");

        // Form 3 also needs gourd level 1.
        for (int i = 0; i < SlayerLogic.requiredPrevUses(2); i++) {
            d.addFormUse(1);
        }
        ok &= check(out, SlayerLogic.unlockedCount(d) == 2, "form 3 still needs gourd level 1");
        int ticks = 0;
        // The loop has no upper bound and keeps going until addGourdProgress returns true.
        while (!SlayerLogic.addGourdProgress(d, 20)) {
            ticks += 20;
        }
        ok &= check(out, d.gourdLevel() == 1 && SlayerLogic.unlockedCount(d) == 3,
                "gourd bursts after " + ((ticks + 20) / 20) + "s -> level 1, form 3 unlocked");
        ok &= check(out, Math.abs(d.maxBreath() - 110f) < 0.01, "gourd level 1 -> max breath 110");

        d.setGourdLevel(5);
        ok &= check(out, d.hasConstantConcentration() && Math.abs(d.maxBreath() - 200f) < 0.01
                        && d.breathRegen() > 0.2f,
                "gourd level 5 -> constant concentration (max 200, regen x2)");

        // R cycles through unlocked forms only.
        d.setSelectedForm(2);
        SlayerLogic.cycleForm(d);
        ok &= check(out, d.selectedForm() == 0, "R cycles back to form 1 after last unlocked form");
        return ok;
    }

    private static boolean testFormExecution(MinecraftServer server, List<String> out) {
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        // Build a stone platform and clear the space above it.
        BlockPos base = ModCommands.findSafeSpawn(level, spawn.m_123341_() + 4, spawn.m_123343_() - 6);
        // Builds a 3-wide (dx -1..1), 15-long (dz -1..13) stone strip below base. The demon and
        // the later step both sit inside it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 13; dz++) {
                BlockPos floor = base.m_7918_(dx, -1, dz);
                level.m_46597_(floor, Blocks.f_50069_.m_49966_());
                for (int dy = 0; dy <= 3; dy++) {
                    level.m_46597_(floor.m_6630_(dy + 1), Blocks.f_50016_.m_49966_());
                }
            }
        }
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        // Yaw 0 faces +Z. The demon at base z+2.5 is therefore 2 blocks ahead, and a dash has to
        // raise the player's z.
        player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));

        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        if (d == null) return check(out, false, "fake player has slayer data");
        // The Forge fake player is cached per level, so its data can carry over. applyChoice
        // refuses a second choice, so the data must be cleared first.
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);

        // A demon 2 blocks in front of the player.
        DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
        if (demon == null) return check(out, false, "spawn demon for form test");
        demon.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 2.5, 0, 0);
        demon.m_21557_(true);
        level.m_7967_(demon);

        boolean ok = true;
        float before = demon.m_21223_();
        FormExecutor.Result r = FormExecutor.tryUse(player, d);
        // Only reported. The check itself only requires the demon's health to drop.
        float expected = (float) (7.0 * Forms.get(Breathing.WATER, 0).mult());
        ok &= check(out, r == FormExecutor.Result.OK && demon.m_21223_() < before,
                "water form 1 hits demon in front (" + before + " -> " + demon.m_21223_()
                        + ", expected ~" + expected + " dmg)");
        // Assumes 100 breath after resetAll for a Tomioka slayer with no gourd level.
        ok &= check(out, Math.abs(d.breath() - (100f - Forms.get(Breathing.WATER, 0).cost())) < 0.01,
                "form consumed breath");

        ok &= check(out, FormExecutor.tryUse(player, d) == FormExecutor.Result.COOLDOWN,
                "second use blocked by cooldown");

        // Each use below clears the cooldown first, so the result reflects the rule under test and
        // not the previous use's cooldown.
        d.setCooldownUntil(0);
        // Only form 1 is unlocked, so index 5 must come back LOCKED.
        d.setSelectedForm(5); // locked form 6
        ok &= check(out, FormExecutor.tryUse(player, d) == FormExecutor.Result.LOCKED,
                "locked form cannot be used");

        // Flame form 1 inflicts burning directly.
        d.setCooldownUntil(0);
        d.setBreath(d.maxBreath());
        // Switches the same record to Rengoku, so index 0 now names flame form 1.
        SlayerLogic.setSlayer(d, Family.RENGOKU, null);
        demon.m_21153_(demon.m_21233_());
        demon.m_20095_();
        d.setSelectedForm(0); // flame 1: forward dash + burning
        double z0 = player.m_20189_();
        FormExecutor.Result fr = FormExecutor.tryUse(player, d);
        ok &= check(out, fr == FormExecutor.Result.OK && demon.m_6060_(),
                "flame form 1 (dash) sets demon on fire");
        ok &= check(out, player.m_20189_() > z0 + 1.0,
                "dash moved the player forward (z " + String.format("%.1f -> %.1f", z0, player.m_20189_()) + ")");

        // Dash climbs a 1-block obstacle: place a step in front of the player.
        player.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        // The step sits at base z+3. Ending beyond zStart + 3.0 means the player got past it. The
        // block is left in place afterwards.
        level.m_46597_(base.m_7918_(0, 0, 3), Blocks.f_50069_.m_49966_()); // 1-high step ahead
        d.setCooldownUntil(0);
        d.setBreath(d.maxBreath());
        double zStart = player.m_20189_();
        FormExecutor.tryUse(player, d);
        ok &= check(out, player.m_20189_() > zStart + 3.0,
                "dash climbs over a 1-block step (z " + String.format("%.1f -> %.1f", zStart, player.m_20189_()) + ")");

        // Breath and cooldown are otherwise ready, so the missing sword is the only reason left to
        // refuse.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        d.setCooldownUntil(0);
        ok &= check(out, FormExecutor.tryUse(player, d) == FormExecutor.Result.NO_SWORD,
                "forms need a nichirin sword in hand");

        demon.m_146870_();
        return ok;
    }

    private static boolean testRanks(List<String> out) {
        boolean ok = true;
        // Thresholds: 0 계, 10 임, 299 을, 300 갑; hashira also needs an upper moon slain.
        ok &= check(out, SlayerRank.of(0, false) == SlayerRank.MIZUNOTO
                        && SlayerRank.of(10, false) == SlayerRank.MIZUNOE
                        && SlayerRank.of(299, false) == SlayerRank.KINOTO
                        && SlayerRank.of(300, false) == SlayerRank.KINOE,
                "rank thresholds (0 계, 10 임, 299 을, 300 갑)");
        // Kill points alone never reach hashira: 9999 without an upper moon stays kinoe.
        ok &= check(out, SlayerRank.of(9999, false) == SlayerRank.KINOE
                        && SlayerRank.of(300, true) == SlayerRank.HASHIRA,
                "hashira needs kinoe + upper moon slain");

        SlayerData d = new SlayerData();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.RENGOKU, null);
        SlayerRank promoted = null;
        for (int i = 0; i < 10; i++) {
            // addKill returns a rank only when a new one becomes reachable. The last such value is
            // kept.
            SlayerRank r = SlayerLogic.addKill(d, 1, false);
            if (r != null) promoted = r;
        }
        // Reaching the threshold only sets eligibleRank. rank changes only through promote().
        ok &= check(out, promoted == SlayerRank.MIZUNOE && d.eligibleRank() == SlayerRank.MIZUNOE && d.rank() == SlayerRank.MIZUNOTO,
                "10 demon kills -> qualified for 임 (promotion happens at the Ubuyashiki mansion)");
        d.promote();
        ok &= check(out, d.rank() == SlayerRank.MIZUNOE,
                "promotion raises the rank to 임");
        // 10 + 15 = 25 kill points, which promote() turns into 신.
        SlayerLogic.addKill(d, 15, false); // lower moon
        d.promote();
        ok &= check(out, d.killPoints() == 25 && d.rank() == SlayerRank.KANOTO,
                "lower moon counts as 15 -> 신");
        // 100 base plus 10 for rank 신.
        ok &= check(out, Math.abs(d.maxBreath() - 110f) < 0.01, "rank 신 adds +10 max breath");

        ok &= check(out, SlayerLogic.maxSwordGrade(SlayerRank.MIZUNOTO) == 0
                        && SlayerLogic.maxSwordGrade(SlayerRank.HASHIRA) == 4,
                "sword upgrade limit follows rank");

        // d is at 신 here, below hashira.
        ok &= check(out, SlayerLogic.canActivateMark(d, 0) == SlayerLogic.MarkResult.NOT_HASHIRA,
                "mark locked below hashira");
        return ok;
    }

}
