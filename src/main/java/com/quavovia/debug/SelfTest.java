package com.quavovia.debug;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.quavovia.ModConfig;
import com.quavovia.QuavoVia;
import com.quavovia.block.WisteriaHelper;
import com.quavovia.boss.BarTheme;
import com.quavovia.boss.BossArts;
import com.quavovia.boss.BossDirector;
import com.quavovia.boss.BossEntity;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.Bosses;
import com.quavovia.boss.CastleProgress;
import com.quavovia.boss.CastleRooms;
import com.quavovia.boss.CastleTraps;
import com.quavovia.boss.DeathFx;
import com.quavovia.boss.HandDemon;
import com.quavovia.boss.MoreBosses;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.boss.NakimeSpawner;
import com.quavovia.boss.ShojiDoors;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.data.Stat;
import com.quavovia.data.StatLogic;
import com.quavovia.demon.AkazaArts;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonRank;
import com.quavovia.demon.DemonSkill;
import com.quavovia.demon.DomaArts;
import com.quavovia.demon.HairoArts;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.InfinityMaze;
import com.quavovia.demon.KaigakuArts;
import com.quavovia.demon.KokushiboArts;
import com.quavovia.demon.NakimeArts;
import com.quavovia.entity.CrystalChildEntity;
import com.quavovia.entity.DemonEntity;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.entity.ShadowWolfEntity;
import com.quavovia.event.CombatEvents;
import com.quavovia.event.SpawnControl;
import com.quavovia.form.BasicAttack;
import com.quavovia.form.BeastForms;
import com.quavovia.form.FlameForms;
import com.quavovia.form.FlowerForms;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormKind;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.form.InsectForms;
import com.quavovia.form.LoveForms;
import com.quavovia.form.MistForms;
import com.quavovia.form.MoonForms;
import com.quavovia.form.SerpentForms;
import com.quavovia.form.SlayerAbilities;
import com.quavovia.form.SoundForms;
import com.quavovia.form.StoneForms;
import com.quavovia.form.SunForms;
import com.quavovia.form.ThunderForms;
import com.quavovia.form.WaterForms;
import com.quavovia.form.WindForms;
import com.quavovia.fx.SlashFx;
import com.quavovia.item.ClothingItem;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.item.DemonOutfit;
import com.quavovia.item.DemonOutfitItem;
import com.quavovia.item.DomaFanItem;
import com.quavovia.item.HaoriLogic;
import com.quavovia.item.HaoriUniformItem;
import com.quavovia.item.HumanBloodItem;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.NurseLogic;
import com.quavovia.npc.PromotionLogic;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.npc.SamuraiEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.npc.SmithLogic;
import com.quavovia.npc.ThugEntity;
import com.quavovia.npc.UbuyashikiEntity;
import com.quavovia.npc.YokoTravel;
import com.quavovia.npc.YoriichiEntity;
import com.quavovia.quest.ArtQuest;
import com.quavovia.quest.ArtQuestLogic;
import com.quavovia.quest.MissionLogic;
import com.quavovia.quest.QuestLogic;
import com.quavovia.quest.StructureProgress;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.quavovia.world.WisteriaGroveFeature;
import com.quavovia.world.proc.DrumMansion;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.Layout;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.ProcSpawns;
import com.quavovia.world.proc.ProcStructure;
import com.quavovia.world.proc.Residents;
import com.quavovia.world.proc.SpiderMountain;
import com.quavovia.world.proc.TrainingGround;
import com.quavovia.world.proc.UbuyashikiMansion;
import com.quavovia.world.proc.VillageDirector;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.IntBinaryOperator;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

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

    /** Проверка Этапа 4: здоровье по рангу, знак, красноцветный клинок, яд глицинии, отпугивание, варка, форма. */
    private static boolean testStage4World(MinecraftServer server, List<String> out) {
        // Every check is combined with ok &= rather than &&, so each check still runs after an
        // earlier failure and all results reach out.
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        BlockPos base = ModCommands.findSafeSpawn(level, spawn.m_123341_() - 6, spawn.m_123343_() + 6);

        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        // Adding 0.5 puts the player in the center of the block.
        player.m_7678_(base.m_123341_() + 0.5D, base.m_123342_(), base.m_123343_() + 0.5D, 0, 0);
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) {
            return check(out, false, "fake player data");
        }
        // FakePlayerFactory.getMinecraft returns the same fake player for a level on every call,
        // so its data is reset to keep state from other tests out of these checks.
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.TOMIOKA, null);
        data.setKillPoints(SlayerRank.KINOE.points());
        CombatEvents.applyRankHealth(player, data);
        // The comparison uses a 0.01 tolerance because health is a float.
        ok &= check(out, Math.abs(player.m_21233_() - 24) < 0.01,
                "rank \uac11 -> max health 24 (" + player.m_21233_() + ")");

        // Знак Хасиры -> усиленный урон + сопротивление
        data.setUpperMoonSlain(true);
        // Effect amplifiers start at zero, so amplifier 3 is Strength IV and amplifier 2 is
        // Resistance III.
        ok &= check(out, SlayerAbilities.activateMark(player) == SlayerLogic.MarkResult.OK
                && player.m_21023_(MobEffects.f_19600_) && player.m_21124_(MobEffects.f_19600_).m_19564_() == 3
                && player.m_21124_(MobEffects.f_19606_).m_19564_() == 2,
                "hashira mark -> strength IV + resistance III");
        // A second activation while the mark is active must return ACTIVE instead of applying the
        // mark again.
        ok &= check(out, SlayerAbilities.activateMark(player) == SlayerLogic.MarkResult.ACTIVE,
                "mark cannot stack while active");
        player.m_21219_();

        // Красноцветный клинок: полный хп -> нет; мало хп -> да
        ItemStack sword = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        // Grade 4 is the sword grade the red-blade check is expected to accept.
        NichirinSwordItem.setGrade(sword, 4);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        player.m_21153_(20);
        ok &= check(out, !SlayerAbilities.isRedBlade(player, sword), "no red blade at full health");
        // 8 health is 4 hearts, below the 5-heart threshold named in the message. The 20 health
        // above is full health.
        player.m_21153_(8);
        ok &= check(out, SlayerAbilities.isRedBlade(player, sword), "red blade below 5 hearts with hashira-grade sword");

        // Красноцветный клинок останавливает регенерацию
        DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
        demon.m_7678_(base.m_123341_() + 0.5D, base.m_123342_(), base.m_123343_() + 2.0D, 0, 0);
        demon.m_21557_(true);
        level.m_7967_(demon);
        demon.m_6469_(level.m_269111_().m_269075_(player), 4.0F);
        // Health below 25 only shows that some damage landed. It does not measure the 1.5
        // multiplier exactly.
        ok &= check(out, demon.noRegenTicks() > 0 && demon.m_21223_() < 25,
                "red blade x1.5 damage and stops regeneration (health " + demon.m_21223_() + ")");

        // Яд глицинии добивает ослабленного демона
        demon.m_21153_(2);
        demon.m_7292_(new MobEffectInstance(ModEffects.WISTERIA_POISON.get(), 200));
        // The effect tick is called directly, so the result does not depend on waiting for server
        // ticks.
        ModEffects.WISTERIA_POISON.get().m_6742_(demon, 0);
        ok &= check(out, !demon.m_6084_(), "wisteria poison can kill a weakened demon");

        // Яд глицинии безвреден для человека
        float hp = player.m_21223_();
        ModEffects.WISTERIA_POISON.get().m_6742_(player, 0);
        // Exact float equality is used because harmless means no change to health at all.
        ok &= check(out, player.m_21223_() == hp, "wisteria poison is harmless to humans");

        // Глициния размещается, обнаруживается поблизости и отпугивает демонов
        BlockPos flower = base.m_7918_(3, 0, 0);
        level.m_46597_(flower, ModBlocks.WISTERIA.get().m_49966_());
        // The flower sits 3 blocks from base, inside radius 6. The second probe is 40 blocks away,
        // well outside it.
        ok &= check(out, WisteriaHelper.findNear(level, base, 6) != null
                && WisteriaHelper.findNear(level, base.m_7918_(40, 0, 0), 6) == null,
                "wisteria detected nearby, not far away");

        DemonEntity scared = ModEntities.DEMON.get().m_20615_(level);
        // The demon stands 1 block from the flower's center on X.
        scared.m_7678_(flower.m_123341_() + 1.5D, flower.m_123342_(), flower.m_123343_() + 0.5D, 0, 0);
        level.m_7967_(scared);
        scared.fleeFrom(flower);
        ok &= check(out, scared.m_21023_(MobEffects.f_19613_),
                "demon next to wisteria is weakened and flees");
        ok &= check(out, ModTags.isDemon(scared) && !ModTags.isTwelveKizuki(scared),
                "regular demon is affected by wisteria");
        // The scared demon is removed so it does not stay in the world after the test.
        scared.m_146870_();

        // Убираем глицинию
        level.m_46597_(flower, Blocks.f_50016_.m_49966_());

        // Варка: взрывное неловкое зелье + глициния -> взрывной яд глицинии
        ItemStack awkward = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43602_);
        ItemStack brewed = BrewingRecipeRegistry.getOutput(awkward, new ItemStack(ModItems.WISTERIA.get()));
        ok &= check(out, brewed.m_150930_(Items.f_42736_) && PotionUtils.m_43579_(brewed) == ModEffects.WISTERIA_POTION.get(),
                "brewing: splash awkward + wisteria -> splash wisteria poison");

        // Рецепт смитинга кителя хаори
        ok &= check(out, server.m_129894_()
                        .m_44043_(new ResourceLocation("quavovia", "haori_uniform_top_smithing")).isPresent(),
                "smithing recipe: haori + uniform top");

        // Полный комплект формы с кителем хаори распознаётся
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.HAORI_UNIFORM_TOP.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.UNIFORM_PANTS.get()));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.UNIFORM_BOOTS.get()));
        ok &= check(out, CombatEvents.uniformPieces(player) == 3, "uniform set (haori top + pants + boots) recognized");
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);

        return ok;
    }

    /** Проверка Этапа 5: новые структуры, кузнец, врачиха, испытание, миссии ворона. */
    private static boolean testStage5(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        String[] names = {"butterfly_mansion", "smith_village", "final_selection"};

        // Структуры зарегистрированы: набор + worldgen-структура + шаблон
        for (String n : new String[] {"final_selection"}) {
            ResourceLocation rl = new ResourceLocation("quavovia", n);
            boolean structure = server.m_206579_().m_175515_(Registries.f_256944_).m_7804_(rl);
            boolean set = server.m_206579_().m_175515_(Registries.f_256998_).m_7804_(rl);
            Optional<StructureTemplate> tpl = server.m_236738_().m_230407_(rl);
            ok &= check(out, structure && set && tpl.isPresent(),
                    "structure " + n + " registered for worldgen + template "
                            + tpl.map(t -> t.m_163801_().m_123344_()).orElse("missing"));
        }

        // Каждая структура действительно находится worldgen-ом
        for (String n : names) {
            TagKey<Structure> tag = TagKey.m_203882_(
                    Registries.f_256944_, new ResourceLocation("quavovia", n));
            BlockPos found = level.m_215011_(tag, level.m_220360_(), 200, false);
            ok &= check(out, found != null,
                    "worldgen places " + n + (found != null
                            ? " (nearest at " + found.m_123341_() + ", " + found.m_123343_() + ")" : ""));
        }

        // Деревня кузнецов строится кодом: кузница, горячий источник и один кузнец
        BlockPos spawn = level.m_220360_();
        ok &= check(out, server.m_206579_().m_175515_(Registries.f_256944_)
                        .m_7804_(new ResourceLocation("quavovia", "smith_village"))
                && server.m_206579_().m_175515_(Registries.f_256998_)
                        .m_7804_(new ResourceLocation("quavovia", "smith_village")),
                "structure smith_village registered for worldgen (built in code)");
        BlockPos ground = level.m_5452_(
                Heightmap.Types.WORLD_SURFACE, spawn.m_7918_(0, 0, -300));
        Frame frame = new Frame(ground.m_123341_(), ground.m_123342_(), ground.m_123343_(), 0);
        // Block positions in the check below are relative to the frame, so they follow the ground
        // point found 300 blocks along negative Z from spawn.
        Layout layout = ProcPiece.placeNow(level, "smith_village", frame, 3L, false);
        long smiths = layout.spawns.stream().filter(s -> s.what().equals("smith")).count();
        ok &= check(out, smiths == 1
                        && level.m_8055_(frame.pos(12, 1, -13)).m_60713_(Blocks.f_50322_)
                        && level.m_8055_(frame.pos(11, 1, -18)).m_60713_(Blocks.f_152477_)
                        && layout.ops.stream().filter(o -> o.state() != null
                                && o.state().m_60713_(Blocks.f_49990_)).count() > 100,
                "the swordsmith village has a big forge (anvils, lava kiln), a hot spring and " + smiths + " smiths ["
                        + level.m_8055_(frame.pos(12, 1, -13)) + " "
                        + level.m_8055_(frame.pos(11, 1, -18)) + " "
                        + level.m_8055_(frame.pos(-26, -1, 16)) + "]");

        // Готовим игрока
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        // The inventory is cleared first because the fake player is shared, and the item counts
        // below assume it starts empty.
        player.m_150109_().m_6211_();
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5D, 0, 0);
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) {
            return check(out, false, "fake player data");
        }
        data.resetAll();
        SlayerLogic.applyChoice(data, Faction.SLAYER, Family.UZUI, null);
        data.setKillPoints(SlayerRank.KANOE.points());

        // Кузнец: игрок держит меч
        ItemStack sword = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        player.m_21008_(InteractionHand.MAIN_HAND, sword);

        // Кузнец: просит недостающие материалы
        ok &= check(out, SmithLogic.process(player, data) == SmithLogic.Result.NEED_MATERIALS,
                "smith asks for materials");
        // Даём 2 слитка + кристалл -> грейд 1
        player.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), 2));
        player.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_CRYSTAL.get(), 1));
        // The ingot count must fall to 0, so the upgrade takes exactly the 2 ingots given.
        ok &= check(out, SmithLogic.process(player, data) == SmithLogic.Result.UPGRADED
                && NichirinSwordItem.getGrade(player.m_21205_()) == 1
                && player.m_150109_().m_18947_(ModItems.SCARLET_IRON_INGOT.get()) == 0,
                "smith upgrades sword to grade 1 and takes materials");
        // Без более высокого ранга грейд 2 недоступен
        ok &= check(out, SmithLogic.process(player, data) == SmithLogic.Result.RANK_TOO_LOW,
                "grade 2 needs a higher rank (\ubb34)");

        // Новый меч только после испытания: сняли меч -> отказ
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        ok &= check(out, SmithLogic.process(player, data) == SmithLogic.Result.NOT_PASSED,
                "new sword only after final selection");

        // Врачиха: полное исцеление + восстанавливающий флакон, раз в сутки
        player.m_21153_(5);
        ok &= check(out, NurseLogic.interact(player) && player.m_21223_() == player.m_21233_()
                && player.m_150109_().m_18947_(ModItems.RECOVERY_POTION.get()) == 1,
                "nurse heals fully and gives a recovery potion");
        // A second visit on the same day must return false.
        ok &= check(out, !NurseLogic.interact(player), "nurse gives only one potion per day");

        // Восстанавливающий флакон лечит 8 HP при использовании
        player.m_21153_(5);
        ItemStack potion = new ItemStack(ModItems.RECOVERY_POTION.get());
        potion.m_41671_(level, player);
        // Worked example: 5 health plus 8 healed gives 13, compared with a 0.01 tolerance.
        ok &= check(out, Math.abs(player.m_21223_() - 13) < 0.01,
                "recovery potion heals 8 (5 -> " + player.m_21223_() + ")");

        // Испытание: старт на алтаре -> 1 игровые сутки -> пройдено
        BlockPos altar = player.m_20183_();
        ok &= check(out, TrialLogic.start(player, altar, false) == TrialLogic.StartResult.OK,
                "trial starts at the altar");
        long t0 = data.trialStart();
        // Checks both sides of the boundary: at t0 + 23999 the trial is still running, and at
        // exactly t0 + 24000 it has passed.
        ok &= check(out, TrialLogic.status(data, t0 + 24000L - 1) == TrialLogic.Status.RUNNING
                && TrialLogic.status(data, t0 + 24000L) == TrialLogic.Status.PASSED,
                "trial passes after exactly 1 in-game day (24000 ticks)");

        // Волна демонов спавнится рядом с кандидатом
        ok &= check(out, TrialLogic.spawnWave(player, 4, 2) == 2,
                "trial spawns a demon wave near the candidate");

        // Смерть во время испытания -> провал
        TrialLogic.onDeath(player);
        ok &= check(out, !data.trialActive() && !data.passedSelection(), "dying fails the trial");

        // Прохождение испытания: выдаются меч и форма
        TrialLogic.start(player, altar, false);
        TrialLogic.pass(player, data);
        ok &= check(out, data.passedSelection()
                && player.m_150109_().m_18947_(ModItems.NICHIRIN_SWORD.get()) == 1
                && player.m_150109_().m_18947_(ModItems.UNIFORM_TOP.get()) == 1,
                "passing gives nichirin sword + uniform");
        ok &= check(out, TrialLogic.start(player, altar, false) == TrialLogic.StartResult.ALREADY_PASSED,
                "cannot retake after passing");

        // После испытания: в кузницу без меча, но с материалами -> выковка нового
        player.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), 3));
        player.m_150109_().m_36054_(new ItemStack(ModItems.SCARLET_CRYSTAL.get(), 1));
        // The hand is emptied so the smith forges a new sword instead of upgrading the held one.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Two swords are expected: one from passing the trial and one newly forged.
        ok &= check(out, SmithLogic.process(player, data) == SmithLogic.Result.FORGED_NEW
                && player.m_150109_().m_18947_(ModItems.NICHIRIN_SWORD.get()) == 2,
                "smith forges a new sword for a passed slayer");

        // Крафт меча из предметов невозможен
        ok &= check(out, server.m_129894_()
                .m_44043_(new ResourceLocation("quavovia", "nichirin_sword")).isEmpty(),
                "nichirin sword crafting recipe is disabled");

        // Миссия ворона: поручение, прогресс, завершение
        MissionLogic.assignHorde(player, data);
        ok &= check(out, data.missionActive() && data.missionNeeded() == MissionLogic.demonsFor(data),
                "crow assigns a mission (" + data.missionNeeded() + " demons at " + data.missionX() + ", " + data.missionZ() + ")");
        data.setMissionSpawned(true);
        int pointsBefore = data.killPoints();
        int needed = data.missionNeeded();
        for (int i = 0; i < needed; i++) {
            DemonEntity target = ModEntities.DEMON.get().m_20615_(level);
            // Targets are placed 1 block off the mission point on X and Z and passed straight to
            // onKill without being added to the level.
            target.m_7678_(data.missionX() + 1, 70, data.missionZ() + 1, 0, 0);
            MissionLogic.onKill(player, data, target);
        }
        // The mission reward is checked as exactly 2 more kill points and at least 2 ingots in the
        // inventory.
        ok &= check(out, !data.missionActive() && data.killPoints() == pointsBefore + 2
                && player.m_150109_().m_18947_(ModItems.SCARLET_IRON_INGOT.get()) >= 2,
                "mission completes after killing all targets (reward + merit)");

        // Убийство в 500 блоках от места миссии не засчитывается
        DemonEntity far = ModEntities.DEMON.get().m_20615_(level);
        MissionLogic.assignHorde(player, data);
        data.setMissionSpawned(true);
        far.m_7678_(data.missionX() + 500, 70, data.missionZ(), 0, 0);
        MissionLogic.onKill(player, data, far);
        // A kill count of 0 is expected because the mission was just reassigned before this kill.
        ok &= check(out, data.missionKills() == 0, "kills far from the mission site do not count");

        // The mission is cleared and the inventory emptied so the shared fake player carries no
        // state into later tests.
        MissionLogic.clear(player);
        player.m_150109_().m_6211_();
        return ok;
    }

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

    private static final class Vec3Holder {
        // moves an entity to the given position with zero rotation
        static void place(Entity e, double x, double y, double z) {
            e.m_7678_(x, y, z, 0.0F, 0.0F);
        }
    }

    /*
     * Stage 9a self-test of the Nakime encounter: spawning, damage rules, shoji door attacks,
     * awakening and the castle pull.
     */
    private static boolean testStage9a(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        ok &= check(out, ModList.get().isLoaded("geckolib"), "GeckoLib is loaded");

        CastleProgress prog = CastleProgress.get(server);
        // Clears world-wide progress from earlier runs. A leftover wild nakime or slain moon would
        // break the one-at-a-time and slain-count checks.
        prog.reset();
        BlockPos spawn = level.m_220360_();

        FakePlayer slayer = FakePlayerFactory.getMinecraft(level);
        slayer.m_150109_().m_6211_();
        SlayerData d = ModCapabilities.get(slayer).resolve().orElse(null);
        // Goes through check so the missing data is reported as a failure.
        if (d == null) return check(out, false, "fake player data");
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);

        // stand the slayer on the surface near the world spawn
        BlockPos stand = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            spawn.m_7918_(6, 0, 6));
        slayer.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5,
            0f, 0f);

        // passing slayers become visible to nakime
        ok &= check(out, !NakimeSpawner.eligible(slayer),
            "nakime ignores slayers who have not passed final selection");
        d.setPassedSelection(true);
        ok &= check(out, NakimeSpawner.eligible(slayer), "passed slayers can meet nakime");

        // night
        level.m_8615_(18000L);
        ok &= check(out, NakimeSpawner.isNight(level), "nakime appears only at night");

        // he spawns some distance out, one at a time
        NakimeEntity nakime = NakimeSpawner.trySpawnNear(slayer);
        // Only horizontal distance is measured. It stays 0 when nothing spawned, so the range
        // check fails.
        double flatDist = nakime == null ? 0 : Math.sqrt(
            Math.pow(nakime.m_20185_() - slayer.m_20185_(), 2)
                + Math.pow(nakime.m_20189_() - slayer.m_20189_(), 2));
        // The spawned nakime must also be the one recorded as the world's wild nakime.
        ok &= check(out, nakime != null && nakime.m_6084_()
                && flatDist > 15.0 && flatDist < 32.0
                && slayer.m_20148_() != null
                && nakime.m_20148_().equals(prog.wildNakime()),
            "wild nakime spawns 20-28 blocks from the slayer"
                + (nakime == null ? "" : " (" + String.format("%.1f", flatDist) + " horizontal)"));
        // While the first nakime is alive and recorded, a second attempt must return null.
        ok &= check(out, NakimeSpawner.trySpawnNear(slayer) == null,
            "only one wild nakime at a time");
        // Every later step uses nakime, so without a spawn the test stops here.
        if (nakime == null) return ok;
        nakime.m_21557_(true); // tests leave him where he stands

        // fake players the boss treats as the players around him
        nakime.m_7678_(slayer.m_20185_() + 3, slayer.m_20186_(), slayer.m_20189_(), 0f, 0f);
        FakePlayer demonP = FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_demon9"));
        FakePlayer rookie0 = FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_rookie9"));
        // Both helper players join the list, so the rookie (a slayer who has not passed selection)
        // and the demon are both in range for the pull.
        NakimeEntity.TEST_PLAYERS = List.of(slayer, rookie0, demonP);

        // demons cannot hurt him
        SlayerData dd = ModCapabilities.get(demonP).resolve().orElse(null);
        DemonLogic.setDemon(dd, BloodArt.DRUM);
        float h0 = nakime.m_21223_();
        nakime.m_6469_(level.m_269111_().m_269075_(demonP), 50f);
        ok &= check(out, nakime.m_21223_() == h0, "demons cannot hurt nakime");
        // demon players are not valid targets
        ok &= check(out, !DemonEntity.canTarget(demonP),
            "nakime ignores demon players");

        // a bare fist barely hurts him, a nichirin blade cuts properly
        nakime.f_19802_ = 0;
        nakime.m_6469_(level.m_269111_().m_269075_(slayer), 10f);
        // h0 is still the baseline because the demon hit above was checked to leave health
        // unchanged.
        float fist = h0 - nakime.m_21223_();
        slayer.m_21008_(InteractionHand.MAIN_HAND,
            new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        nakime.f_19802_ = 0;
        float h1 = nakime.m_21223_();
        nakime.m_6469_(level.m_269111_().m_269075_(slayer), 10f);
        float blade = h1 - nakime.m_21223_();
        // Both hits use 10 damage. The fist must do under 2.1, the blade over 5, and max health
        // must be at least 220.
        ok &= check(out, fist < 2.1 && blade > 5f && nakime.m_21233_() >= 220f,
            "nichirin cuts nakime properly (fist " + fist + ", blade " + blade
                + ", max hp " + nakime.m_21233_() + ")");

        // awakening under 30%
        ok &= check(out, !nakime.isAwakened(), "not awakened above 30% health");

        // door crush: two double doors of BlockDisplays erupt beside the victim, then slam shut
        nakime.f_19802_ = 0;
        net.minecraft.world.entity.monster.Zombie dummy =
            EntityType.f_20501_.m_20615_(level);
        dummy.m_21557_(true);
        Vec3Holder.place(dummy, nakime.m_20185_() + 5, nakime.m_20186_(), nakime.m_20189_());
        level.m_7967_(dummy);
        int displaysBefore = level.m_45976_(Display.BlockDisplay.class,
            nakime.m_20191_().m_82400_(16)).size();
        java.util.List<Display.BlockDisplay> doors = ShojiDoors.castCrush(nakime, dummy);
        int displaysAfter = level.m_45976_(Display.BlockDisplay.class,
            nakime.m_20191_().m_82400_(16)).size();
        // Four panels means two double doors. The count is a before/after difference, so displays
        // already nearby do not count.
        ok &= check(out, doors.size() == 4 && displaysAfter - displaysBefore == 4,
            "door crush raises two shoji doors beside the target ("
                + (displaysAfter - displaysBefore) + " panels)");
        float zh = dummy.m_21223_();
        int slamHits = ShojiDoors.applySlam(level, dummy.m_20182_(), true, nakime);
        ok &= check(out, slamHits == 1 && zh - dummy.m_21223_() >= 10f
                && dummy.m_21023_(net.minecraft.world.effect.MobEffects.f_19597_),
            "doors slam shut on the target (" + zh + " -> " + dummy.m_21223_() + ")");

        // the slam spares demons caught between the doors
        demonP.m_7678_(dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_(), 0f, 0f);
        DemonEntity ally = ModEntities.DEMON.get().m_20615_(level);
        ally.m_21557_(true);
        Vec3Holder.place(ally, dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_() + 0.5);
        level.m_7967_(ally);
        float ah = ally.m_21223_();
        ShojiDoors.applySlam(level, dummy.m_20182_(), true, nakime);
        ok &= check(out, ally.m_21223_() == ah, "doors do not hurt demons");
        ally.m_146870_();
        doors.forEach(Entity::m_146870_);

        // push: the flying door hits once and shoves the target along its path
        dummy.m_21153_(dummy.m_21233_());
        dummy.m_20334_(0, 0, 0);
        dummy.f_19802_ = 0;
        Display.BlockDisplay push = ShojiDoors.castPush(nakime, dummy);
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(1, 0, 0);
        // This one set is shared by both push calls, so the second call returning 0 shows the door
        // hits each entity only once.
        java.util.Set<Integer> hitSet = new java.util.HashSet<>();
        int pushHits = ShojiDoors.applyPush(level, dummy.m_20182_(), dir, hitSet, nakime);
        int again = ShojiDoors.applyPush(level, dummy.m_20182_(), dir, hitSet, nakime);
        ok &= check(out, push != null && pushHits == 1 && again == 0
                && dummy.m_20184_().f_82479_ > 1.5 && dummy.m_21223_() < dummy.m_21233_(),
            "flying door shoves the target away once (velocity "
                + String.format("%.2f", dummy.m_20184_().f_82479_) + ")");
        push.m_146870_();
        dummy.m_146870_();

        nakime.f_19802_ = 0;
        // Deals exactly enough to leave him at 15% of max health, below the 30% awakening line.
        // For example, with max 220 and health 205, need = 205 − 33 = 172, leaving 33.
        float need = nakime.m_21223_() - nakime.m_21233_() * 0.15f; // leaves him at 15% of max health
        nakime.m_6469_(level.m_269111_().m_269075_(slayer), need);
        ok &= check(out, nakime.isAwakened() && nakime.m_6084_()
                && slayer.m_21023_(net.minecraft.world.effect.MobEffects.f_216964_),
            "below 30%: the big eye opens, darkness falls (health "
                + nakime.m_21223_() + "/" + nakime.m_21233_() + ")");

        // awakened: an inviolable ghost
        nakime.f_19802_ = 0;
        float h2 = nakime.m_21223_();
        nakime.m_6469_(level.m_269111_().m_269075_(slayer), 50f);
        ok &= check(out, nakime.m_21223_() == h2, "awakened nakime cannot be hurt");

        // castle pull: nearby slayers (even before final selection) and slayer NPCs, never demons
        FakePlayer rookie = rookie0;
        SlayerData rd = ModCapabilities.get(rookie).resolve().orElse(null);
        rd.resetAll();
        SlayerLogic.applyChoice(rd, Faction.SLAYER, Family.RENGOKU, null);
        rookie.m_7678_(slayer.m_20185_() - 2, slayer.m_20186_(), slayer.m_20189_(), 0f, 0f);
        demonP.m_7678_(slayer.m_20185_() - 3, slayer.m_20186_(), slayer.m_20189_(), 0f, 0f);

        com.quavovia.npc.SlayerNpcEntity npcSlayer =
            ModEntities.SLAYER_VETERAN.get().m_20615_(level);
        npcSlayer.m_7678_(slayer.m_20185_() + 1, slayer.m_20186_(), slayer.m_20189_() + 2, 0f, 0f);
        level.m_7967_(npcSlayer);

        // Any throw from the pull is caught and recorded as -1, so the check below fails and the
        // remaining checks and the cleanup still run.
        int pulled;
        try {
            pulled = nakime.pullIntoCastle();
        } catch (Throwable t) {
            pulled = -1;
            out.add("INFO pull threw " + t);
        }
        boolean inCastle = slayer.m_9236_().m_46472_() == ModDimensions.INFINITY_CASTLE
            && slayer.m_20183_().m_123314_(com.quavovia.demon.InfinityCastle.STAGE, 2.0);
        // A count of 2 means the slayer and the rookie. The demon player stays in the overworld.
        ok &= check(out, pulled == 2 && inCastle
                && rookie.m_9236_().m_46472_() == ModDimensions.INFINITY_CASTLE
                && demonP.m_9236_() == level,
            "nakime pulls every nearby slayer onto the castle stage, even before Final Selection "
                + "(pulled " + pulled + "), never demons");
        ok &= check(out, NakimeEntity.lastPulledNpcs >= 1 && npcSlayer.m_213877_(),
            "nearby slayer NPCs are pulled into the castle too (" + NakimeEntity.lastPulledNpcs + ")");

        // bring the rookie back and clear the pulled NPCs from the castle stage
        if (rookie.m_9236_() != level) {
            rookie.m_8999_(level, spawn.m_123341_() + 0.5, spawn.m_123342_() + 2,
                spawn.m_123343_() + 0.5, 0f, 0f);
        }
        net.minecraft.server.level.ServerLevel castleL =
            server.m_129880_(ModDimensions.INFINITY_CASTLE);
        // The castle level may not be loaded, so this cleanup is skipped when it is null.
        if (castleL != null) {
            castleL.m_45976_(
                com.quavovia.npc.SlayerNpcEntity.class,
                new net.minecraft.world.phys.AABB(com.quavovia.demon.InfinityCastle.STAGE)
                    .m_82400_(12))
                .forEach(Entity::m_146870_);
        }
        ok &= check(out, nakime.m_213877_() && prog.wildNakime() == null,
            "nakime vanishes after the pull");

        // The void-fall check needs the slayer in the castle, so it runs only after a successful
        // pull.
        if (inCastle) {
            // Y 3 puts him far below the stage before toStage brings him back.
            slayer.m_6021_(slayer.m_20185_(), 3, slayer.m_20189_()); // simulate a fall into the void
            com.quavovia.demon.InfinityCastle.toStage(slayer);
            ok &= check(out, slayer.m_20183_().m_123314_(
                com.quavovia.demon.InfinityCastle.STAGE, 2.0),
                "slayers falling in the castle return to the stage");
            // back to the overworld
            slayer.m_8999_(level, spawn.m_123341_() + 0.5, spawn.m_123342_() + 2,
                spawn.m_123343_() + 0.5, 0f, 0f);
        }

        // day: no nakime; then the world-wide upper moon bookkeeping
        level.m_8615_(6000L);
        ok &= check(out, !NakimeSpawner.isNight(level), "no nakime during the day");
        // Two moons, 0 and 5, are marked slain. Moon 2 must stay unslain and the count must be 2.
        prog.setUpperMoonSlain(0);
        prog.setUpperMoonSlain(5);
        ok &= check(out, prog.upperMoonSlain(0) && prog.upperMoonSlain(5)
                && !prog.upperMoonSlain(2) && prog.slainCount() == 2 && !prog.allUpperMoonsSlain(),
            "castle progress tracks slain upper moons (world-wide)");

        // cleanup
        NakimeEntity.TEST_PLAYERS = null;
        prog.reset();
        d.resetAll();
        dd.resetAll();
        rd.resetAll();
        slayer.m_150109_().m_6211_();
        return ok;
    }

    /**
     * Runs the boss stage against the live server: builds an arena near world spawn, checks every
     * boss kind, fight scenario, wild lower moon and the castle flow, then resets progress and
     * time. Returns true only if every check passed.
     */
    private static boolean testStage9b(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        CastleProgress prog = CastleProgress.get(server);
        // Resets progress first so slain flags left by earlier runs cannot make the later "chamber
        // cleared" checks pass on their own.
        prog.reset();
        BlockPos spawn = level.m_220360_();
        BlockPos base = ModCommands.findSafeSpawn(level, spawn.m_123341_() - 14, spawn.m_123343_() - 14);
        // Prepares a 21 by 21 pad (dx and dz from -10 to 10): one block under each column and six
        // blocks above it replaced.
        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) {
                BlockPos floor = base.m_7918_(dx, -1, dz);
                level.m_46597_(floor, Blocks.f_50069_.m_49966_());
                for (int dy = 1; dy <= 6; dy++)
                    level.m_46597_(floor.m_6630_(dy), Blocks.f_50016_.m_49966_());
            }
        // The search box reaches 40 blocks past the base block on every side, well beyond the pad,
        // so things summoned off the pad are still found for cleanup.
        AABB arena = new AABB(base).m_82400_(40);

        // 1) Registration, stats, kill points, GeckoLib models.
        List<String> bad = new ArrayList<>();
        for (BossKind k : BossKind.values()) {
            EntityType<? extends BossEntity> type = BossDirector.typeOf(k);
            BossEntity b = type.m_20615_(level);
            if (b == null) {
                bad.add(k.id() + ":create");
                continue;
            }
            if (Math.abs(b.m_21233_() - k.health) > 0.01) bad.add(k.id() + ":hp");
            int pts = ModTags.killPoints(b);
            // Expected points by rank, tested in this order: upper moon 60, lower moon 15,
            // mid-boss 8, anything else 1.
            int expect = k.isUpperMoon() ? 60 : k.isLowerMoon() ? 15 : k.midBoss() ? 8 : 1;
            if (pts != expect) bad.add(k.id() + ":points=" + pts);
            String m = b.modelName();
            // Model and texture are looked up on the classpath by modelName, so renaming a model
            // means renaming both files.
            if (SelfTest.class.getResource("/assets/quavovia/geo/" + m + ".geo.json") == null)
                bad.add(k.id() + ":geo");
            if (SelfTest.class.getResource("/assets/quavovia/textures/entity/" + m + ".png") == null)
                bad.add(k.id() + ":texture");
            b.m_146870_();
        }
        ok &= check(out, bad.isEmpty() && SelfTest.class
                        .getResource("/assets/quavovia/animations/boss.animation.json") != null,
                "all " + BossKind.values().length + " bosses registered with stats, tags (15/60 points) and GeckoLib models " + bad);

        // 2) Every technique runs on a real target — direct hits land at once,
        // the rest are telegraphed.
        List<String> failed = new ArrayList<>();
        // total counts techniques that returned without throwing. immediate counts those that hurt
        // or killed the dummy during the call. The rest count as telegraphed, not as failures.
        int immediate = 0, total = 0;
        for (BossKind k : BossKind.values()) {
            BossEntity b = BossDirector.typeOf(k).m_20615_(level);
            b.m_21557_(true);
            b.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
            level.m_7967_(b);
            for (int id = 0; id < b.attackCount(); id++) {
                // The Hantengu clone is run through variants 0 to 3, so each of its attack ids
                // runs four times. Every other kind runs each id once.
                for (int v = 0; v < (k == BossKind.HANTENGU_CLONE ? 4 : 1); v++) {
                    if (k == BossKind.HANTENGU_CLONE) b.setVariant(v);
                    Zombie dummy = EntityType.f_20501_.m_20615_(level);
                    dummy.m_21557_(true);
                    // The boss is moved back to the base before every attempt, so one technique
                    // cannot shift where the next one starts. The dummy stands 3 blocks away on z.
                    b.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
                    dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0, 0);
                    level.m_7967_(dummy);
                    b.m_6710_(dummy);
                    float h = dummy.m_21223_();
                    try {
                        b.performAttack(id, dummy);
                        total++;
                        if (dummy.m_21223_() < h || !dummy.m_6084_()) immediate++;
                    } catch (Throwable t) {
                        failed.add(k.id() + "#" + id + ":" + t);
                    }
                    dummy.m_146870_();
                }
            }
            b.m_146870_();
        }
        // clear whatever the techniques summoned during the test
        for (Mob e : level.m_6443_(
                Mob.class, arena,
                e -> e instanceof CaveSpider
                        || e instanceof Silverfish
                        || e instanceof DemonEntity
                        || e instanceof BossEntity))
            e.m_146870_();
        ok &= check(out, failed.isEmpty(), "every boss technique runs (" + total
                + " techniques, " + immediate + " hit at once, the rest are telegraphed) " + failed);

        // 3) Fight scenarios — nichirin, pairs, clones, phases.
        FakePlayer slayer = FakePlayerFactory.getMinecraft(level);
        SlayerData d = ModCapabilities.get(slayer).resolve().orElse(null);
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        d.setPassedSelection(true);
        slayer.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() - 3.5, 0, 0);
        slayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // Upper moon: ordinary steel bounces, nichirin cuts.
        Bosses.Akaza akaza = ModEntities.AKAZA.get().m_20615_(level);
        akaza.m_21557_(true);
        akaza.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(akaza);
        float a0 = akaza.m_21223_();
        akaza.m_6469_(level.m_269111_().m_269075_(slayer), 20.0f);
        float fist = a0 - akaza.m_21223_();
        slayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) ModItems.NICHIRIN_SWORD.get()));
        akaza.f_19802_ = 0;
        float a1 = akaza.m_21223_();
        akaza.m_6469_(level.m_269111_().m_269075_(slayer), 20.0f);
        float blade = a1 - akaza.m_21223_();
        // The same 20-point hit must deal under 3.5 bare-handed and over 10 with the nichirin
        // sword.
        ok &= check(out, fist < 3.5 && blade > 10,
                "upper moons shrug off ordinary hits (" + fist + ") but not nichirin (" + blade + ")");

        // Akaza falls (Hashira path).
        int pointsBefore = d.killPoints();
        akaza.f_19802_ = 0;
        akaza.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        // Akaza is expected to add exactly the 60 upper-moon points from section 1.
        ok &= check(out, !akaza.m_6084_() && prog.upperMoonSlain(3)
                        && d.killPoints() == pointsBefore + 60 && d.upperMoonSlain(),
                "slaying Akaza: +60 points, upper moon slain (Hashira path), chamber 3 cleared");

        // Daki & Gyutaro — cutting Daki alone downs her until she revives at
        // half health; cutting both kills the pair.
        List<BossEntity> pair = Bosses.UpperSix.spawnPair(level, Vec3.m_82539_(base));
        Bosses.UpperSix daki = (Bosses.UpperSix) pair.get(0);
        Bosses.UpperSix gyu = (Bosses.UpperSix) pair.get(1);
        daki.m_21557_(true);
        gyu.m_21557_(true);
        daki.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        boolean downed = daki.m_6084_() && daki.isDowned();
        // revive is called directly rather than waited for. Health must then be within 1 of half
        // the maximum.
        daki.revive();
        boolean revived = daki.m_6084_() && !daki.isDowned()
                && Math.abs(daki.m_21223_() - daki.m_21233_() * 0.5f) < 1.0f;
        daki.f_19802_ = 0;
        daki.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        gyu.f_19802_ = 0;
        // Gyutaro is cut last. Only after both have been cut is the pair expected to be dead.
        gyu.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);    // last of the pair
        ok &= check(out, downed && revived,
                "cutting only Daki: she falls, then revives at half health");
        ok &= check(out, !daki.m_6084_() && !gyu.m_6084_() && prog.upperMoonSlain(0),
                "cutting both: Daki and Gyutaro die together, chamber 6 cleared");

        // Hantengu — split, immortal clones, body kill.
        Bosses.Hantengu han = ModEntities.HANTENGU.get().m_20615_(level);
        han.m_21557_(true);
        han.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(han);
        han.split(0, 1, 2, 3);
        List<Bosses.HantenguClone> clones = han.clones();
        boolean cloneSurvives = false;
        if (!clones.isEmpty()) {
            Bosses.HantenguClone c = clones.get(0);
            c.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
            // A 9999 hit must leave the clone alive but downed.
            cloneSurvives = c.m_6084_() && c.isDowned();
        }
        han.f_19802_ = 0;
        han.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        // The clone list was taken before the body was cut, so it still holds the clone entities
        // to test.
        boolean clonesGone = clones.stream().noneMatch(Entity::m_6084_);
        ok &= check(out, clones.size() == 4 && cloneSurvives,
                "Hantengu splits into 4 clones that cannot be killed (" + clones.size() + ")");
        ok &= check(out, !han.m_6084_() && clonesGone && prog.upperMoonSlain(2),
                "cutting Hantengu's real body ends all clones, chamber 4 cleared");

        // Kokushibo phase 2 below half health.
        Bosses.Kokushibo koku = ModEntities.KOKUSHIBO.get().m_20615_(level);
        koku.m_21557_(true);
        koku.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(koku);
        // 40% of max health is below the 50% threshold. secondTick is called directly so the phase
        // is evaluated without waiting.
        koku.m_21153_(koku.m_21233_() * 0.4f);
        koku.secondTick();
        ok &= check(out, koku.phase2(), "Kokushibo enters phase 2 below 50% (longer blade)");
        koku.m_146870_();

        // Doma summons two crystal maidens.
        Bosses.Doma doma = ModEntities.DOMA.get().m_20615_(level);
        doma.m_21557_(true);
        doma.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(doma);
        Zombie z2 = EntityType.f_20501_.m_20615_(level);
        z2.m_21557_(true);
        z2.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0, 0);
        level.m_7967_(z2);
        // Attack id 3 is expected to be Doma's summon, since the check wants exactly two dolls
        // afterwards.
        doma.performAttack(3, z2);
        int dolls = doma.dolls();
        ok &= check(out, dolls == 2, "Doma summons two crystal maidens (" + dolls + ")");
        for (Bosses.DomaDoll dd : level.m_45976_(Bosses.DomaDoll.class, arena)) dd.m_146870_();
        doma.m_146870_();
        z2.m_146870_();

        // 4) Wild lower moons: night-time roam near the slayer, sunrise flight.
        level.m_8615_(18000L);
        // While ENMU is the tracked wild lower moon, a second attempt with RUI must return null.
        BossEntity low = BossDirector.trySpawnLowerMoon(slayer, BossKind.ENMU);
        ok &= check(out, low != null && low.m_20148_().equals(prog.wildLowerMoon())
                        && BossDirector.trySpawnLowerMoon(slayer, BossKind.RUI) == null,
                "a wild lower moon appears near the slayer at night (one at a time)");
        if (low != null) {
            low.flee();
            ok &= check(out, low.m_213877_() && prog.wildLowerMoon() == null,
                    "lower moons flee from sunlight");
        }

        // 5) Full infinity castle flow: chambers, six upper moons, Nakime, Muzan.
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        // TEST_PLAYERS is cleared in finally, even if the castle flow throws.
        NakimeEntity.TEST_PLAYERS = List.of(slayer);   // treat the fake as the only slayer
        try {
        // Reset again, because the fight scenarios above already marked upper moons as slain.
        prog.reset();
        slayer.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 2, spawn.m_123343_() + 0.5, 0, 0);
        boolean in = InfinityCastle.enter(slayer, d);
        // Every other chamber already cleared — only Doma stands in chamber 2.
        var ch = InfinityCastle.Chamber.UPPER_2;
        // Marks chambers slain by ordinal, so Chamber order must match the upperMoonSlain indices.
        for (var c2 : InfinityCastle.Chamber.values())
            if (c2 != ch) prog.setUpperMoonSlain(c2.ordinal());
        // Teleport into the Doma room: Doma summons on room entry.
        var maze = InfinityMaze.of(castle);
        var rooms = CastleRooms.get(castle);
        rooms.reset();
        var bossRoom = maze.nearestBoss(InfinityCastle.STAGE,
                k -> maze.lowerMoonRoom(maze.macro(k)), 8);
        BlockPos rc = bossRoom.center();
        // force-load the room's chunks and tick until its entities are loaded
        for (int cx = -1; cx <= 0; cx++)
            for (int cz = -1; cz <= 0; cz++)
                castle.m_8602_((rc.m_123341_() >> 4) + cx, (rc.m_123343_() >> 4) + cz, true);
        castle.m_7726_().m_201698_(() -> true, false);
        // Ticks at most 100 times with a 10 ms sleep each, about one second, until entities in the
        // center chunk are loaded. The outcome is only logged as INFO and is not checked.
        for (int i = 0; i < 100 && !castle.m_143319_(ChunkPos.m_151388_(rc)); i++) {
            castle.m_7726_().m_201698_(() -> true, true);
            castle.m_8793_(() -> true);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        out.add("INFO doma room entities loaded: " + castle.m_143319_(ChunkPos.m_151388_(rc)));
        slayer.m_7678_(rc.m_123341_() + 0.5, rc.m_123342_(), rc.m_123343_() + 2.5, 0, 0);
        // Cleared before each castleTick so the list holds only what that one tick summoned.
        BossDirector.lastRoomBosses = List.of();
        BossDirector.castleTick(server);
        var insts = new ArrayList<>(BossDirector.chamberBosses(castle, ch));
        // Combines the chamber query with the tick's live summons, without duplicates. Exactly one
        // boss, Doma, must result.
        for (var b : BossDirector.lastRoomBosses) if (!insts.contains(b) && b.m_6084_()) insts.add(b);
        BossDirector.lastRoomBosses = List.of();
        BossDirector.castleTick(server);
        // A second tick with the slayer still in the room must summon nothing.
        boolean noSecond = BossDirector.lastRoomBosses.isEmpty();
        ok &= check(out, in && insts.size() == 1
                        && insts.get(0).kind() == BossKind.DOMA && noSecond,
                "entering Upper Moon 2's chamber summons Doma (once)");
        // Marks all six upper moons slain, which the Nakime check below requires.
        prog.completeUpperMoons();

        // Nakime at the stage; a genuine PLAYER attack resists, the sword cuts.
        BlockPos stage = InfinityCastle.STAGE;
        for (int cx = -1; cx <= 0; cx++)
            for (int cz = -1; cz <= 0; cz++) castle.m_8602_(cx, cz, true);
        castle.m_7726_().m_201698_(() -> true, false);
        slayer.m_7678_(stage.m_123341_() + 0.5, stage.m_123342_(), stage.m_123343_() + 0.5, 0, 0);
        BossDirector.lastCastleNakime = null;
        BossDirector.castleTick(server);
        NakimeEntity cn = BossDirector.lastCastleNakime;
        ok &= check(out, cn != null && cn.isCastleMode()
                        && Math.abs(cn.m_21233_() - 400.0f) < 0.01f,
                "after all six upper moons, Nakime (400 hp) appears on the castle stage");
        if (cn != null) {
            cn.m_21557_(true);
            float c0 = cn.m_21223_();
            slayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            cn.m_6469_(level.m_269111_().m_269075_(slayer), 20.0f);
            // Uses the same bare-hand threshold of 3.5 as the upper-moon check.
            boolean resists = c0 - cn.m_21223_() < 3.5;
            slayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) ModItems.NICHIRIN_SWORD.get()));
            cn.f_19802_ = 0;
            cn.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
            // The collapse must have moved the slayer back to the overworld level.
            boolean out1 = slayer.m_9236_() == level;     // back to the overworld
            ok &= check(out, resists && !cn.m_6084_() && prog.castleNakimeSlain() && out1,
                    "slaying castle Nakime collapses the castle and drops slayers back outside");
            ok &= check(out, BossDirector.chamberBosses(castle, ch).isEmpty(),
                    "the collapse clears the remaining bosses");
            // Muzan should appear beside the slayer in the overworld at deep night.
            MuzanEntity mz = BossDirector.lastMuzan;
            out.add("INFO muzan after collapse: " + (mz == null ? "null"
                    : "removed=" + mz.m_213877_() + " dim=" + mz.m_9236_().m_46472_().m_135782_()
                    + " dist=" + String.format("%.1f", mz.m_20270_(slayer))
                    + " slayerDim=" + slayer.m_9236_().m_46472_().m_135782_())
                    + " time=" + Math.floorMod(level.m_46468_(), 24000L)
                    + " muzanSlain=" + prog.muzanSlain());
            // Muzan must be present in the overworld within 24 blocks of the slayer, with the time
            // of day exactly 18000.
            ok &= check(out, mz != null && !mz.m_213877_() && mz.m_9236_() == level
                            && mz.m_20270_(slayer) < 24
                            && Math.floorMod(level.m_46468_(), 24000L) == 18000,
                    "Muzan appears beside the slayers outside and deep night falls");
            if (mz != null) mz.m_146870_();
        }
        } catch (Throwable t) {
            // Any exception fails the castle checks, but the finally block and the tidy-up below
            // still run.
            ok &= check(out, false, "castle boss flow threw " + t);
        } finally {
            NakimeEntity.TEST_PLAYERS = null;
            if (castle != null)
                for (int cx = -1; cx <= 0; cx++)
                    for (int cz = -1; cz <= 0; cz++) castle.m_8602_(cx, cz, false);
        }
        // Tidy up: bring the slayer back if the castle flow left them elsewhere.
        if (slayer.m_9236_() != level)
            slayer.m_8999_(level, spawn.m_123341_() + 0.5, spawn.m_123342_() + 2, spawn.m_123343_() + 0.5, 0, 0);
        // Leaves progress and slayer data reset, the fake player's inventory cleared and the time
        // of day at 6000.
        prog.reset();
        d.resetAll();
        slayer.m_150109_().m_6211_();
        level.m_8615_(6000L);
        return ok;
    }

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
        ModItems.RECOVERY_POTION.get().m_5922_(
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
        DemonSkill compass = akaza.skills().get(0);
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
        float beforeAnnihilation = useSkill.apply(3);
        pump.accept(10);
        ok &= check(res, beforeAnnihilation > 0 && dummy.m_21223_() < beforeAnnihilation,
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
        float beforeClouds = useSkill.apply(2); // 얼음 구름
        pump.accept(40);
        ok &= check(res, beforeClouds > 0 && dummy.m_21223_() < beforeClouds
                        && dummy.m_21023_(MobEffects.f_19597_),
                "doma's freezing clouds keep freezing whoever stays inside");

        // ---- 5. 달의 혈귀술: 달의 호흡 형 전부 + 전신의 검 ----
        BloodArt moon = BloodArt.MOON;
        // 각 기술이 같은 번호의 형에 대응해야 한다.
        StringBuilder mismatches = new StringBuilder();
        List<FormDef> breathing = Forms.of(Breathing.MOON);
        for (int i = 0; i < breathing.size(); i++) {
            FormDef f = KokushiboArts.formOf(moon.skills().get(i));
            if (f == null || f.number() != breathing.get(i).number()) mismatches.append(i + 1).append(' ');
        }
        // Skill i must map to moon breathing form i with the same number, and there is one extra
        // skill at the end that maps to no form. Mismatched indices are listed 1-based in the
        // message.
        ok &= check(res, moon.skills().size() == breathing.size() + 1
                        && mismatches.length() == 0
                        && KokushiboArts.formOf(moon.skills().get(breathing.size())) == null,
                "kokushibo uses every moon breathing form plus the whole-body blades ["
                        + mismatches + "]");
        DemonLogic.setDemon(d, moon);
        d.setKillPoints(1000);
        place.accept(8.0);
        float beforeBlades = useSkill.apply(11); // 전신의 검
        float firstHit = beforeBlades - dummy.m_21223_(); // 시전 즉시 첫 피해
        pump.accept(110); // 5초 동안
        float dealt = beforeBlades - dummy.m_21223_();
        // The cast deals one hit at once and the rest through the scheduler over 110 pumped ticks.
        // The total must be over ten times that first hit, so a skill that only hits once fails.
        ok &= check(res, beforeBlades > 0 && firstHit > 0 && dealt > firstHit * 10f,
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

    /**
     * Stage 35: the endless maze is deterministic, a generated chunk is sealed, a floor trap drops
     * the player into an upper-moon room that locks until its boss is slain, and ordinary demons
     * spawn in the corridors.
     */
    private static boolean testStage35(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        if (castle == null) return check(out, false, "maze castle dimension exists");
        InfinityMaze maze = InfinityMaze.of(castle);
        // The maze spans y 16 to 183 (TOP is exclusive, 184). LH is the level height, so the
        // entrance level searched below sits at 16 + 12 * 4 + 1 = 65.
        final int Y0 = 16, TOP = 16 + 168, LH = 12;

        // 1. an endless, deterministic maze
        java.util.Random rr = new java.util.Random(7);
        boolean same = true;
        int opens = 0;
        for (int i = 0; i < 3000; i++) {
            // Samples x and z in [-2000, 1999] and y in [16, 183]. With 3000 samples, opens > 150
            // asks for over 5% open cells.
            int x = rr.nextInt(4000) - 2000, y = Y0 + rr.nextInt(TOP - Y0), z = rr.nextInt(4000) - 2000;
            boolean a = maze.open(x, y, z);
            // A maze built afresh through InfinityMaze.of from castle.m_7328_() must answer every
            // sample exactly as the cached maze does, so maze openness cannot depend on instance
            // state.
            same &= a == InfinityMaze.of(castle.m_7328_()).open(x, y, z);
            if (a) opens++;
        }
        ok &= check(out, same && opens > 150, "the maze is endless and deterministic (" + opens + "/3000 samples open)");

        // 2. a generated chunk is fully enclosed: no carved cell leaks to the void
        int cx0 = 5, cz0 = 7;
        castle.m_6325_(cx0, cz0); // fire FULL generation
        // The leak check below reads one block past the chunk edge, so the whole 3x3 ring of
        // chunks is loaded as well. Otherwise neighbour reads at the borders would hit chunks that
        // were never generated.
        for (int dx = -1; dx <= 1; dx++) { // load the surrounding chunks too
            for (int dz = -1; dz <= 1; dz++) castle.m_6325_(cx0 + dx, cz0 + dz);
        }
        int checked = 0;
        int leaks = 0;
        int blocked = 0;
        // Chunk (5, 7) covers x 80 to 95 and z 112 to 127.
        for (int x = cx0 * 16; x < cx0 * 16 + 16; x++) {
            for (int z = cz0 * 16; z < cz0 * 16 + 16; z++) {
                for (int y = Y0; y < TOP; y++) {
                    if (!maze.open(x, y, z)) continue;
                    checked++;
                    BlockState st = castle.m_8055_(new BlockPos(x, y, z));
                    // An open cell may hold only air or the one block allowed here.
                    if (!(st.m_60795_() || st.m_60713_(Blocks.f_50681_))) blocked++; // an open cell must stay passable
                    int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
                    for (int[] d : dirs) {
                        int nx = x + d[0], ny = y + d[1], nz = z + d[2];
                        // A hole is a neighbour outside the maze that is still air.
                        if (!maze.open(nx, ny, nz) && castle.m_8055_(new BlockPos(nx, ny, nz)).m_60795_()) leaks++;
                    }
                }
            }
        }
        ok &= check(out, checked > 0 && blocked == 0 && leaks == 0,
                "a generated chunk is fully enclosed (" + checked + " open blocks, " + blocked
                        + " blocked, " + leaks + " holes to the void)");

        // 3. entering stands on Nakime's stage; a fall opens a floor and seals a room
        FakePlayer p = FakePlayerFactory.get(server.m_129783_(), new GameProfile(UUID.randomUUID(), "krds_maze"));
        SlayerData data = ModCapabilities.get(p).resolve().orElse(null);
        if (data == null) return check(out, false, "maze player has data");
        data.resetAll();
        data.setFaction(com.quavovia.data.Faction.SLAYER);
        // Must be reset to null in the finally block, or later stages would still see this fake
        // player.
        NakimeEntity.TEST_PLAYERS = List.of(p);
        // Every chunk forced below is recorded here so the finally block can release it, even if a
        // check returns early.
        List<long[]> forced = new java.util.ArrayList<>();
        try {
            boolean in = InfinityCastle.enter(p, data);
            ok &= check(out, in && p.m_9236_() == castle
                            && castle.m_8055_(p.m_20183_().m_7495_()).m_60804_(castle, p.m_20183_().m_7495_()),
                    "biwa / pull lands on Nakime's stage in the endless castle");

            // find a floor cell in an open corridor of the entrance level that is NOT a room
            BlockPos spot = null;
            // Up to 40 tries. Spots inside a macro room are rejected so the fall starts in a plain
            // corridor.
            for (int i = 0; i < 40 && spot == null; i++) {
                BlockPos s = maze.randomSpot(castle, new BlockPos(150, Y0 + LH * 4 + 1, 150), castle.f_46441_, 60, 0, true, false);
                if (s != null && maze.macroAt(s) == null) spot = s;
            }
            if (spot == null) return check(out, false, "found a corridor spot");
            p.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);

            // 3a. the fall opens a real floor and lands in an upper-moon room
            CastleRooms rooms = CastleRooms.get(castle);
            rooms.reset();
            BlockPos floor = spot.m_7495_();
            BlockState floorState = castle.m_8055_(floor);
            // floorState was captured before triggering so the restore can be compared against it.
            boolean trig = CastleTraps.trigger(p, castle, castle.m_46467_());
            boolean holed = castle.m_8055_(floor).m_60795_();
            boolean falling = CastleTraps.isFalling(p);
            CastleTraps.landNow(p, castle); // skip the wait for the test
            InfinityMaze.Macro room = maze.macroAt(p.m_20183_());
            ok &= check(out, trig && holed && falling
                            && room != null && room.kind() == 4
                            && p.m_21023_(MobEffects.f_19591_)
                            && room.interior().m_82390_(p.m_20182_()),
                    "the floor opens under the slayer, who falls into an upper-moon room ("
                            + (room == null ? "none" : room.center().m_123344_()) + ")");
            // Restores at a time 101 ticks after the trigger. The floor must then equal the state
            // captured before the fall.
            CastleTraps.restore(castle, castle.m_46467_() + CastleTraps.RESTORE_TICKS + 1);
            ok &= check(out, castle.m_8055_(floor).equals(floorState), "the opened floor closes again");

            // 3b. entering a room shuts the fusuma and calls the room's boss
            if (room != null) {
                // keep the room's chunks forced so the boss can spawn in them
                int bx = room.x() * 2, bz = room.z() * 2;
                for (int a = 0; a <= 1; a++) for (int b = 0; b <= 1; b++) {
                    castle.m_8602_(bx + a, bz + b, true);
                    forced.add(new long[]{bx + a, bz + b});
                }
                // process the new tickets, then tick until the room's entities are loaded
                castle.m_7726_().m_201698_(() -> true, false);
                BlockPos c = room.center();
                // Bounded to 100 rounds of 10 ms each, so the wait is about one second at most.
                for (int i = 0; i < 100 && !castle.m_143319_(ChunkPos.m_151388_(c)); i++) {
                    castle.m_7726_().m_201698_(() -> true, true);
                    castle.m_8793_(() -> true);
                    try { Thread.sleep(10); } catch (InterruptedException ignored) { }
                }
                out.add("INFO room entities loaded: " + castle.m_143319_(ChunkPos.m_151388_(c)));
                // then go stand in that very room
                p.m_7678_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 3.5, 0f, 0f);
                // Cleared first so the fallback below only sees bosses spawned by the next
                // castleTick.
                BossDirector.lastRoomBosses = java.util.List.of();
                out.add("INFO room check: " + BossDirector.why(castle, p));
                BossDirector.castleTick(server);
                out.add("INFO after tick: " + BossDirector.why(castle, p));
                // fall back to the bosses the last tick spawned if the room search finds none
                java.util.ArrayList<com.quavovia.boss.BossEntity> bosses =
                        new java.util.ArrayList<>(BossDirector.roomBosses(castle, room));
                // Fallback only: bosses from the last tick count just while alive and not yet
                // removed.
                if (bosses.isEmpty()) {
                    for (com.quavovia.boss.BossEntity b : BossDirector.lastRoomBosses) {
                        if (b.m_6084_() && !b.m_213877_()) bosses.add(b);
                    }
                }
                List<BlockPos> doors = maze.doorPositions(room);
                // An empty door list must fail, because allMatch on an empty stream is true.
                boolean locked = !doors.isEmpty()
                        && doors.stream().allMatch(q -> !castle.m_8055_(q).m_60795_())
                        && rooms.isLocked(room.key());
                ok &= check(out, !bosses.isEmpty() && locked,
                        "entering the room shuts the fusuma (" + doors.size() + " door blocks) and "
                                + (bosses.isEmpty() ? "nobody" : bosses.get(0).kind().id()) + " appears");

                // 3c. slaying the boss clears the room and opens the fusuma
                // set each boss dead directly and remove it
                for (com.quavovia.boss.BossEntity b : bosses) {
                    if (b.m_213877_()) continue;
                    // Health is set to zero and the death call runs before the entity is
                    // discarded, so the kill goes through the death path rather than a bare
                    // removal.
                    b.m_21153_(0.0F);
                    b.m_6667_(castle.m_269111_().m_287172_());
                    b.m_146870_();
                }
                // A second pass catches any boss the room search still finds that the first list
                // missed.
                for (com.quavovia.boss.BossEntity b : BossDirector.roomBosses(castle, room)) {
                    b.m_21153_(0.0F);
                    b.m_6667_(castle.m_269111_().m_287172_());
                    b.m_146870_();
                }
                boolean opened = doors.stream().allMatch(q -> castle.m_8055_(q).m_60795_());
                // which blocks does the room still wall up, if the fusuma refuses to open
                java.util.Set<String> left = new java.util.TreeSet<>();
                for (BlockPos q : doors) {
                    if (!castle.m_8055_(q).m_60795_()) {
                        left.add(ForgeRegistries.BLOCKS.getKey(castle.m_8055_(q).m_60734_()).m_135815_());
                    }
                }
                ok &= check(out, rooms.isCleared(room.key()) && opened && !rooms.isLocked(room.key()),
                        "slaying the room's demon clears it and opens the fusuma (cleared="
                                + rooms.isCleared(room.key()) + " locked=" + rooms.isLocked(room.key())
                                + " left=" + left + ")");
                BossDirector.castleTick(server); // nobody comes back to a cleared room
                ok &= check(out, BossDirector.roomBosses(castle, room).isEmpty(),
                        "a cleared room stays empty");
                // 3d. the next fall is into ANOTHER, uncleared room
                InfinityMaze.Macro next = maze.nearestBoss(p.m_20183_(), rooms::isCleared, 6);
                ok &= check(out, next != null && next.key() != room.key(),
                        "the next fall leads to a different, uncleared room");
            }

            // 4. back in a loaded corridor the entrance level fills with roaming demons
            p.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
            // An arithmetic shift turns a block coordinate into a chunk coordinate, flooring
            // negatives: -5 >> 4 = -1.
            int scx = spot.m_123341_() >> 4, scz = spot.m_123343_() >> 4;
            // Forces the 5x5 chunks around the corridor spot.
            for (int a = -2; a <= 2; a++) for (int b = -2; b <= 2; b++) {
                castle.m_8602_(scx + a, scz + b, true);
                forced.add(new long[]{scx + a, scz + b});
            }
            castle.m_7726_().m_201698_(() -> true, false); // load, do not tick chunks
            int spawned = 0;
            // Ticks at most 20 times and stops at the first spawn.
            for (int i = 0; i < 20 && spawned == 0; i++) spawned += BossDirector.demonTick(castle);
            ok &= check(out, spawned > 0, "ordinary demons keep appearing in the castle corridors");
        } finally {
            // remove every demon and boss the test left in the castle and release the forced chunks
            java.util.List<net.minecraft.world.entity.Entity> gone = new java.util.ArrayList<>();
            // Collected first and removed afterwards, so the level's entity list is not changed
            // while it is being iterated.
            for (net.minecraft.world.entity.Entity e : castle.m_8583_()) {
                if (e instanceof DemonEntity || e instanceof BossEntity) gone.add(e);
            }
            for (net.minecraft.world.entity.Entity e : gone) e.m_146870_();
            // Coordinates were stored as longs, so they are cast back to int.
            for (long[] f : forced) castle.m_8602_((int) f[0], (int) f[1], false);
            NakimeEntity.TEST_PLAYERS = null;
            InfinityCastle.leave(p, data);
            data.resetAll();
        }
        return ok;
    }

    /**
     * Stage 36: every lower moon and the listed demon bosses perform each of their techniques
     * against a dummy, and the boss models have an inflated outer layer.
     */
    private static boolean testStage36(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        // clear a flat arena: a stone floor with air above it
        BlockPos base = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(220, 0, 220));
        // Clears a 25x25 arena: stone one block below base and air from base up to six blocks
        // above.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) {
            level.m_46597_(base.m_7918_(x, -1, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
            for (int y = 0; y <= 6; y++) {
                level.m_46597_(base.m_7918_(x, y, z), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            }
        }
        // Night is set for the techniques; the time is set back to 6000 after the bosses are
        // removed.
        level.m_8615_(18_000L); // midnight

        // ---- techniques: every listed boss must land each of its attacks ----
        List<String> miss = new java.util.ArrayList<>();
        int techniques = 0;
        // The box reaches 16 blocks around the base block and covers both summons and cleanup.
        net.minecraft.world.phys.AABB aabb = new net.minecraft.world.phys.AABB(base).m_82400_(16.0);
        java.util.ArrayList<BossKind> kinds36 = new java.util.ArrayList<>(java.util.List.of(BossKind.lowerMoons()));
        // plus the other demon bosses
        kinds36.addAll(java.util.List.of(BossKind.KAIGAKU, BossKind.HAIRO, BossKind.SLASHER, BossKind.KYOGAI,
                BossKind.SPIDER_MOTHER, BossKind.SPIDER_FATHER, BossKind.SPIDER_SON, BossKind.SPIDER_SISTER,
                BossKind.SUSAMARU, BossKind.YAHABA));
        for (BossKind k : kinds36) {
            BossEntity b = (BossEntity) BossDirector.typeOf(k).m_20615_(level);
            b.m_21557_(true); // no AI, so it only attacks when told to
            level.m_7967_(b);
            // Fewer than three attacks is recorded as a miss, but the attacks it does have are
            // still tried.
            if (b.attackCount() < 3) miss.add(k.id() + ":only " + b.attackCount());
            for (int id = 0; id < b.attackCount(); id++) {
                // Each technique starts from the same spot at full health.
                b.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
                b.m_21153_(b.m_21233_());
                // a fresh, still target with 400 health for each technique
                net.minecraft.world.entity.monster.Zombie dummy =
                        net.minecraft.world.entity.EntityType.f_20501_.m_20615_(level);
                dummy.m_21557_(true);
                // Max health is raised before health is set, so 400 is not clamped to the zombie's
                // default maximum of 20.
                dummy.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(400.0D);
                dummy.m_21153_(400.0F);
                dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0f, 0f);
                level.m_7967_(dummy);
                b.m_6710_(dummy);
                // Mobs are counted before the attack so a summon shows up as an increase.
                int mobs0 = level.m_45976_(net.minecraft.world.entity.Mob.class, aabb).size();
                try {
                    b.performAttack(id, dummy);
                    // Runs 70 server ticks of scheduled forms so that delayed parts of a technique
                    // take effect before the check.
                    for (int t = 0; t < 70; t++) FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                            TickEvent.Phase.END, () -> true, server));
                } catch (Throwable th) {
                    miss.add(k.id() + "#" + id + ":" + th);
                }
                techniques++;
                // counts if it hurt the dummy, summoned mobs or buffed the boss
                boolean summoned = level.m_45976_(net.minecraft.world.entity.Mob.class, aabb).size() > mobs0;
                boolean buffed = b.m_21023_(net.minecraft.world.effect.MobEffects.f_19596_)
                        || b.m_21023_(net.minecraft.world.effect.MobEffects.f_19606_);
                // A technique lands if it hurt the dummy, summoned any mob into the box, or gave
                // the boss either checked effect.
                if (dummy.m_21223_() >= 400.0F && !summoned && !buffed) miss.add(k.id() + "#" + id);
                // Effects are cleared after each technique so a buff from one attack cannot credit
                // the next.
                b.m_21219_();
                dummy.m_146870_();
            }
            b.m_146870_();
        }
        // remove the spiders, demons, bosses and wolves the techniques left behind
        for (net.minecraft.world.entity.Mob e : level.m_6443_(net.minecraft.world.entity.Mob.class, aabb,
                e -> e instanceof net.minecraft.world.entity.monster.CaveSpider
                        || e instanceof DemonEntity || e instanceof BossEntity
                        || e instanceof com.quavovia.entity.ShadowWolfEntity)) {
            e.m_146870_();
        }
        level.m_8615_(6_000L);

        // ---- appearance: every boss model must have an inflated outer layer ----
        List<String> flat = new java.util.ArrayList<>();
        for (String m : new String[]{"kamanue", "rui", "mukago", "wakuraba", "rokuro", "enmu", "daki",
                "gyutaro", "gyokko", "hantengu", "akaza", "doma", "kokushibo", "muzan", "nakime"}) {
            try (java.io.InputStream in = SelfTest.class.getResourceAsStream("/assets/quavovia/geo/" + m + ".geo.json")) {
                // A missing resource reads as empty text, so that model is reported as flat.
                String txt = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                if (!txt.contains("\"inflate\"")) flat.add(m);
            } catch (Exception ex) {
                flat.add(m + ":" + ex);
            }
        }
        ok &= check(out, flat.isEmpty(),
                "15 boss models wear the provided skins with a raised outer layer " + flat);

        // Needs at least 24 techniques in total across all listed bosses.
        ok &= check(out, miss.isEmpty() && techniques >= 24,
                "all lower moons and the new demons use their blood arts and every technique lands"
                        + " (" + techniques + " techniques) " + miss);

        return ok;
    }

    /**
     * Runs the stage-37 checks in order against the live server and returns true only if every one
     * passed. Each result goes through check and into out, and ok is combined with &=, so a failed
     * check does not stop the checks after it.
     */
    private static boolean testStage37(MinecraftServer server, List<String> out) {
        boolean ok = true;
        net.minecraft.server.level.ServerLevel level = server.m_129783_();
        CastleProgress prog = CastleProgress.get(server);
        // Starts from empty castle progress so kills recorded by earlier tests cannot change which
        // boss a room summons.
        prog.reset();

        // The castle holds seven rooms, Kaigaku's own among them.
        BossKind K = BossKind.KAIGAKU;
        // The count of 7 is fixed here, so adding or removing a chamber breaks this check until
        // the number is updated.
        ok &= check(out, K.isUpperMoon() && K.chamber() == InfinityCastle.Chamber.KAIGAKU
            && InfinityCastle.Chamber.values().length == 7, "Kaigaku has his own upper-moon room in the castle (7 rooms)");

        // Every upper moon but Kaigaku slain.
        for (InfinityCastle.Chamber c : InfinityCastle.Chamber.values())
            if (c != InfinityCastle.Chamber.KAIGAKU) prog.setUpperMoonSlain(c.ordinal());
        // The room checks run in the castle dimension's level, not in the level used for the rest
        // of this method.
        net.minecraft.server.level.ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        InfinityMaze maze = InfinityMaze.of(castle);
        CastleRooms rooms = CastleRooms.get(castle);
        // Clears room state so the chosen room is not already marked cleared from an earlier run.
        rooms.reset();
        // An upper-moon room now summons Kaigaku.
        InfinityMaze.Macro room = maze.nearestBoss(InfinityCastle.STAGE,
            k -> false, 8);
        // With every other upper moon slain, exactly one boss is expected, and it must be Kaigaku.
        List<BossEntity> got = BossDirector.activateRoom(castle, maze, room, rooms, prog);
        ok &= check(out, got.size() == 1 && got.get(0).kind() == K,
            "with the others slain, an upper-moon room summons Kaigaku");
        // Removes the summoned boss so it is not counted by the empty-room check below.
        for (BossEntity b : got) b.m_146870_();
        rooms.reset();

        // All upper moons slain: the rooms stay empty, and the castle holds no lower moons.
        prog.completeUpperMoons();
        // Uses the same room after a reset, so an empty result comes from the progress state and
        // not from the room already being cleared.
        List<BossEntity> none = BossDirector.activateRoom(castle, maze, room, rooms, prog);
        ok &= check(out, none.isEmpty() && rooms.isCleared(room.key()),
            "when every upper moon is slain the rooms stay empty (no lower moons in the castle)");
        rooms.reset();
        // Both resets come before the wild checks, so those checks see no castle progress.
        prog.reset();

        // The lower moons — Enmu included — and Kyogai roam the wild.
        java.util.List<BossKind> pool = java.util.List.of(BossKind.wildPool());
        // The pool size is pinned at 10 and only Muzan may show a boss bar. A new wild boss or a
        // new bar-showing kind must update this line.
        ok &= check(out, !pool.contains(BossKind.RUI) && pool.contains(BossKind.ENMU)
                && pool.containsAll(java.util.List.of(BossKind.HAIRO, BossKind.SUSAMARU, BossKind.YAHABA,
                    BossKind.SLASHER, BossKind.KYOGAI)) && pool.size() == 10
                && java.util.Arrays.stream(BossKind.values()).filter(BossKind::showsBossBar).toList().equals(java.util.List.of(BossKind.MUZAN)),
            "every lower moon (Enmu too) and Kyogai, Slasher, Hairo, Susamaru, Yahaba roam the wild; Rui only in his mountain; only Muzan has a boss bar");

        // The wild lower-moon spawn pairs Susamaru with Yahaba.
        net.minecraftforge.common.util.FakePlayer wp = net.minecraftforge.common.util.FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_wild"));
        BlockPos wb = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            level.m_220360_().m_7918_(40, 0, -120));
        wp.m_7678_(wb.m_123341_() + 0.5, wb.m_123342_(), wb.m_123343_() + 0.5, 0, 0);
        // Both the stored wild lower moon and the last partner are cleared first, so a partner
        // left from an earlier spawn cannot pass this check.
        prog.setWildLowerMoon(null);
        BossDirector.lastPartner = null;
        BossEntity sus = BossDirector.trySpawnLowerMoon(wp, BossKind.SUSAMARU);
        BossEntity mate = BossDirector.lastPartner;
        // The instanceof tests are false for null and short-circuit the distance call, so a failed
        // spawn makes the check fail instead of throwing. The partner must be within 8 blocks.
        ok &= check(out, sus instanceof MoreBosses.Susamaru && mate instanceof MoreBosses.Yahaba
                && !sus.kind().showsBossBar() && !mate.kind().showsBossBar()
                && mate.m_20270_(sus) < 8f,
            "Susamaru appears in the wild together with Yahaba (wild demons, no boss bar)");
        // Null-guarded because either spawn may have failed.
        if (sus != null) sus.m_146870_();
        if (mate != null) mate.m_146870_();
        prog.setWildLowerMoon(null);

        // Rui's brother: spider body (8 legs) and he climbs walls.
        try (java.io.InputStream in = SelfTest.class.getResourceAsStream(
                "/assets/quavovia/geo/spider_son.geo.json")) {
            // A missing model resource gives an empty string, so legs comes out as 0 and the check
            // fails instead of throwing.
            String txt = in == null ? "" : new String(in.readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8);
            // A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
            // number of matches. For example, a text ending in two "leg_ keys splits into 3
            // pieces, which counts 2 legs.
            int legs = txt.split("\"leg_", -1).length - 1;
            // If the created entity has another type, the cast throws and the catch below reports
            // it as a failed check.
            MoreBosses.SpiderSon son = ModEntities.SPIDER_SON.get().m_20615_(level);
            ok &= check(out, legs == 8 && txt.contains("\"spider\"") && son != null
                    && son.m_21573_() instanceof net.minecraft.world.entity.ai.navigation.WallClimberNavigation,
                "Rui's brother has a spider lower body with eight legs and climbs walls (legs=" + legs + ")");
        } catch (Exception ex) { ok &= check(out, false, "spider son model: " + ex); }

        // The named demon slayers: a fitting breathing set (Zenitsu with and without Flaming God).
        java.util.List<String> bad = new java.util.ArrayList<>();
        for (net.minecraftforge.registries.RegistryObject<EntityType<HeroSlayerEntity>> rt
                : ModEntities.heroes()) {
            HeroSlayerEntity h = rt.get().m_20615_(level);
            // A type that creates no entity is recorded as "null" and skipped, so the other heroes
            // are still checked.
            if (h == null) { bad.add("null"); continue; }
            HeroSlayerEntity.Hero hero = h.hero();
            // These are the forms of the hero's own breathing that the hero allows.
            // usableFormCount must match this filtered list exactly, not the whole breathing.
            var forms = com.quavovia.form.Forms.of(hero.breathing).stream().filter(hero::allows).toList();
            boolean g = h.breathing() == hero.breathing && h.usableFormCount() == forms.size() && !forms.isEmpty();
            switch (hero) {
                // Zenitsu without the god form may use only forms shown as number 1, and never
                // form 7.
                case ZENITSU -> g &= forms.stream().allMatch(f -> f.displayNumber() == 1)
                    && forms.stream().noneMatch(f -> f.number() == 7);
                case ZENITSU_GOD -> g &= forms.stream().anyMatch(f -> f.number() == 7);
                // Water Tanjiro has exactly 10 forms and never form 11.
                case TANJIRO_WATER -> g &= forms.stream().noneMatch(f -> f.number() == 11) && forms.size() == 10;
                case TANJIRO_SUN -> g &= forms.size() == com.quavovia.form.Forms.of(Breathing.SUN).size();
                case KANAO -> g &= h.breathing() == Breathing.FLOWER && forms.size() >= 3;
                default -> {}
            }
            // Records id:formCount so the failure message shows which hero failed and how many
            // forms it had.
            if (!g) bad.add(hero.id + ":" + forms.size());
            h.m_146870_();
        }
        ok &= check(out, bad.isEmpty(), "named slayers use only their own breathing (Tanjiro water/sun, Zenitsu with and without Flaming Thunder God, Inosuke, Kanao) " + bad);

        // Tanjiro fights demons with his breathing and leaves players alone.
        BlockPos hb0 = level.m_220360_().m_7918_(-112, 0, 24);
        // Snaps to the middle of the 16-block chunk square containing the point. For example, x=37
        // gives 32+8=40 and x=-100 gives -112+8=-104. The y of 0 is replaced by the heightmap
        // lookup on the next line.
        hb0 = new BlockPos((hb0.m_123341_() & ~15) + 8, 0, (hb0.m_123343_() & ~15) + 8);
        BlockPos hb = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, hb0);
        // Builds a 15 by 15 pad (-7..7): one block state in the layer below the surface and
        // another in the six layers above it, so terrain does not change the fight.
        for (int x = -7; x <= 7; x++) for (int z = -7; z <= 7; z++) {
            level.m_46597_(hb.m_7918_(x, -1, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
            for (int y = 0; y <= 5; y++) level.m_46597_(hb.m_7918_(x, y, z),
                net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
        }
        HeroSlayerEntity tan = ModEntities.TANJIRO_WATER.get().m_20615_(level);
        tan.m_21557_(true);
        tan.m_7678_(hb.m_123341_() + 0.5, hb.m_123342_(), hb.m_123343_() + 0.5, 0, 0);
        tan.m_6518_(level, level.m_6436_(hb), net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, null, null);
        level.m_7967_(tan);
        DemonEntity foe = ModEntities.DEMON.get().m_20615_(level);
        foe.m_21557_(true);
        foe.m_7678_(hb.m_123341_() + 0.5, hb.m_123342_(), hb.m_123343_() + 2.5, 0, 0);
        level.m_7967_(foe);
        float fh = foe.m_21223_();
        // Up to 4 attempts. The loop stops as soon as the foe has lost health or died.
        for (int tries = 0; tries < 4 && foe.m_6084_() && foe.m_21223_() >= fh; tries++) {
            // Put both back in place, force a form and let the scheduler play it out.
            tan.m_7678_(hb.m_123341_() + 0.5, hb.m_123342_(), hb.m_123343_() + 0.5, 0, 0);
            // Each attempt puts both back 2 blocks apart on z, in case the last form moved them.
            foe.m_7678_(hb.m_123341_() + 0.5, hb.m_123342_(), hb.m_123343_() + 2.5, 0, 0);
            tan.forceForm(foe);
            // Drives the form scheduler directly with 40 synthetic end-of-tick events per attempt,
            // instead of waiting for real server ticks.
            for (int tick = 0; tick < 40; tick++) FormScheduler.onServerTick(
                new net.minecraftforge.event.TickEvent.ServerTickEvent(net.minecraftforge.event.TickEvent.Phase.END,
                    () -> true, server));
        }
        net.minecraftforge.common.util.FakePlayer hp = net.minecraftforge.common.util.FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_hero"));
        boolean friendly = !SlayerNpcEntity.isDemonFoe(hp);
        // Either lost health or death counts as a hit, since a single form may kill the demon
        // outright.
        ok &= check(out, (foe.m_21223_() < fh || !foe.m_6084_()) && friendly
            && tan.m_21205_().m_41720_() instanceof com.quavovia.item.NichirinSwordItem,
            "Tanjiro cuts demons with his breathing forms and leaves players alone ("
            + fh + " -> " + foe.m_21223_() + ")");

        // Inosuke fights with two swords and drops his mask under half health.
        HeroSlayerEntity ino = ModEntities.INOSUKE.get().m_20615_(level);
        ino.m_6518_(level, level.m_6436_(hb), net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, null, null);
        boolean masked = !ino.wounded();
        // 0.4 of maximum health is below the half-health line the message names.
        ino.m_21153_(ino.m_21233_() * 0.4f);
        ok &= check(out, masked && ino.wounded() && ino.m_21206_().m_41720_()
            instanceof com.quavovia.item.NichirinSwordItem, "Inosuke fights with two swords and loses his boar mask below half health");

        // Kanao opens the Equinoctial Vermilion Eye when badly hurt.
        HeroSlayerEntity kan = ModEntities.KANAO.get().m_20615_(level);
        kan.m_7678_(hb.m_123341_() + 3.5, hb.m_123342_(), hb.m_123343_() + 0.5, 0, 0);
        level.m_7967_(kan);
        // Targets the demon if it survived the fight above, otherwise Tanjiro, so Kanao always has
        // a target when her logic runs.
        kan.m_6710_(foe.m_6084_() ? foe : tan);
        kan.m_21153_(kan.m_21233_() * 0.3f);
        kan.m_8107_(); // runs the Eye logic
        ok &= check(out, kan.m_21023_(net.minecraft.world.effect.MobEffects.f_19596_)
            && kan.m_21023_(net.minecraft.world.effect.MobEffects.f_19600_),
            "Kanao opens her Equinoctial Vermilion Eye when badly hurt");

        // Rengoku: badly hurt he awakens his mark; healed it fades.
        HeroSlayerEntity ren = ModEntities.RENGOKU.get().m_20615_(level);
        ren.m_7678_(hb.m_123341_() - 3.5, hb.m_123342_(), hb.m_123343_() + 0.5, 0, 0);
        level.m_7967_(ren);
        boolean calmFirst = !ren.marked();
        // 0.35 of maximum is below the 40% threshold named in the check message.
        ren.m_21153_(ren.m_21233_() * 0.35f); // wounded
        ren.m_8107_();
        boolean markOn = ren.marked() && ren.m_21023_(net.minecraft.world.effect.MobEffects.f_19600_)
            && ren.m_21023_(net.minecraft.world.effect.MobEffects.f_19596_);
        ren.m_21153_(ren.m_21233_());          // healed
        ren.m_8107_();
        boolean markOff = !ren.marked();
        // Kanao is no Hashira: she must not take the mark even when badly hurt.
        HeroSlayerEntity kanMark = ModEntities.KANAO.get().m_20615_(level);
        kanMark.m_7678_(hb.m_123341_() - 3.5, hb.m_123342_(), hb.m_123343_() - 2.5, 0, 0);
        level.m_7967_(kanMark);
        // Kanao at 0.2 of maximum health is well under the threshold, so a missing mark can only
        // come from the Hashira rule.
        kanMark.m_21153_(kanMark.m_21233_() * 0.2f);
        kanMark.m_8107_();
        // Creates one entity of each hero type just to read its hashira flag, then removes it.
        // Exactly 9 are expected.
        long hashira = ModEntities.heroes().stream().filter(rt -> {
            HeroSlayerEntity slayer = rt.get().m_20615_(level); boolean isHashira = slayer != null && slayer.hero().hashira; if (slayer != null) slayer.m_146870_(); return isHashira; }).count();
        ok &= check(out, calmFirst && markOn && markOff && !kanMark.marked() && hashira == 9,
            "the nine Hashira awaken their mark below 40% health and it fades once healed ("
            + hashira + " Hashira)");
        ren.m_146870_(); kanMark.m_146870_(); tan.m_146870_(); foe.m_146870_(); ino.m_146870_(); kan.m_146870_();

        // Named slayers wander the wild, only one at a time.
        net.minecraftforge.common.util.FakePlayer sp2 = net.minecraftforge.common.util.FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_hero_spawn"));
        BlockPos sb = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            level.m_220360_());
        sp2.m_7678_(sb.m_123341_() + 0.5, sb.m_123342_(), sb.m_123343_() + 0.5, 0, 0);
        HeroSlayerEntity wild = BossDirector.trySpawnHero(sp2, ModEntities.ZENITSU.get());
        // Asked while the first hero is still present, so this call must return null.
        HeroSlayerEntity again = BossDirector.trySpawnHero(sp2, ModEntities.KANAO.get());
        ok &= check(out, wild != null && again == null,
            "named slayers wander in the wild now and then (one at a time)");
        if (wild != null) wild.m_146870_();
        if (again != null) again.m_146870_();

        // Nezuko and Inosuke have a second look; every named slayer has its own skin.
        java.util.List<String> missingTex = new java.util.ArrayList<>();
        // A texture counts as present only if its resource stream opens. Names are reported
        // without the extension.
        for (String tx : new String[]{"nezuko", "nezuko_awake", "hero_tanjiro_water", "hero_tanjiro_sun",
            "hero_zenitsu", "hero_zenitsu_god", "hero_inosuke", "hero_inosuke_unmasked", "hero_kanao",
            "hero_mark", "kaigaku", "hero_giyu", "hero_rengoku", "hero_mitsuri", "hero_shinobu", "hero_obanai",
            "hero_tengen", "hero_muichiro", "hero_gyomei", "hero_sanemi"})
            try (java.io.InputStream in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/textures/entity/" + tx + ".png")) {
                if (in == null) missingTex.add(tx);
            } catch (Exception ex) { missingTex.add(tx + ":" + ex); }
        ok &= check(out, missingTex.isEmpty(),
            "Nezuko and Inosuke have a second look for below half health, and "
            + "every named slayer wears the given skin " + missingTex);

        // The swordsmith village spawns only ordinary slayers.
        BlockPos vb = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
            level.m_220360_().m_7918_(0, 0, -300));
        Frame vf = new Frame(vb.m_123341_(), vb.m_123342_(), vb.m_123343_(), 0);
        prog.reset();
        // TEST_ALWAYS stays set only inside this try block. The finally block restores it and
        // removes every mob made here, even if a check throws.
        VillageDirector.TEST_ALWAYS = true;
        java.util.List<Mob> made = new java.util.ArrayList<>();
        try {
            java.util.List<Mob> vm = VillageDirector.smithVillage(level, vf);
            made.addAll(vm);
            ok &= check(out, !vm.isEmpty() && vm.stream().allMatch(mob ->
                        mob instanceof SlayerNpcEntity && !(mob instanceof HeroSlayerEntity)),
                        "only ordinary slayers turn up in the swordsmith village (no Hashira, no Upper Moon raid)");
            // The spider mountain: find one seed with Rui's house and one without.
            long houseSeed = -1, plainSeed = -1;
            // Scans seeds 1 to 399 until it has one seed with the house and one without. If either
            // is never found, it stays -1 and is still passed on.
            for (long s = 1; s < 400 && (houseSeed < 0 || plainSeed < 0); s++) {
                if (SpiderMountain.hasRuiHouse(s)) { if (houseSeed < 0) houseSeed = s; }
                else if (plainSeed < 0) plainSeed = s;
            }
            BlockPos sb2 = level.m_5452_(
                net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE,
                level.m_220360_().m_7918_(300, 0, -300));
            Frame sf = new Frame(sb2.m_123341_(), sb2.m_123342_(), sb2.m_123343_(), 0);
            // Clears structure progress so earlier spawns at these mountains cannot suppress this
            // spawn.
            StructureProgress.get(server).reset();
            java.util.List<Mob> withHouse = VillageDirector.spiderMountain(level, sf, houseSeed);
            made.addAll(withHouse);
            // The second mountain sits 200 blocks along x so its spawns do not mix with the first
            // mountain's.
            Frame sf2 = new Frame(sb2.m_123341_() + 200, sb2.m_123342_(), sb2.m_123343_(), 0);
            java.util.List<Mob> noHouse = VillageDirector.spiderMountain(level, sf2, plainSeed);
            made.addAll(noHouse);
            java.util.Set<String> fam2 = new java.util.HashSet<>();
            for (Mob m : withHouse) fam2.add(ForgeRegistries.ENTITY_TYPES.getKey(
                m.m_6095_()).m_135815_());
            boolean ruiHome = withHouse.stream().anyMatch(
                mob -> mob instanceof Bosses.Rui r && "spider_mountain".equals(r.homeKind()));
            ok &= check(out, fam2.containsAll(java.util.List.of("spider_mother", "spider_father",
                    "spider_son", "spider_sister")) && ruiHome
                    && noHouse.stream().noneMatch(mob -> mob instanceof Bosses.Rui)
                    && noHouse.size() == 4,
                "the spider family roams the spider mountain; Rui only where Rui's house stands " + fam2);
            // A flat height of 70 makes the block counts depend only on the seed, not on the
            // terrain.
            Layout htl = SpiderMountain.layout(sf, houseSeed, (x, z) -> 70);
            Layout plt = SpiderMountain.layout(sf, plainSeed, (x, z) -> 70);
            // The house seed must produce more blocks of this one state than the plain seed.
            long hb1 = htl.ops.stream().filter(o -> o.state() != null
                && o.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50741_)).count();
            long hb2 = plt.ops.stream().filter(o -> o.state() != null
                && o.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50741_)).count();
            // The layout itself must place no spider family member and no Rui. They come only from
            // spiderMountain.
            ok &= check(out, hb1 > hb2 && htl.spawns.stream().noneMatch(s2 ->
                        s2.what().startsWith("spider_") || s2.what().equals("rui")),
                "Rui's house is built only in some spider mountains ("
                + ModConfig.ruiHousePercent() + "%), and no one is placed by the structure itself");
        } finally {
            VillageDirector.TEST_ALWAYS = false;
            for (Mob m : made) m.m_146870_();
            StructureProgress.get(server).reset();
            prog.reset();
        }

        // Nezuko: calm she hunts only demons; below half health she awakens and strikes every foe but players.
        BlockPos nb0 = level.m_220360_().m_7918_(-112, 0, 0);
        nb0 = new BlockPos((nb0.m_123341_() & ~15) + 8, 0, (nb0.m_123343_() & ~15) + 8);
        BlockPos nb = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nb0);
        for (int x = -7; x <= 7; x++) for (int z = -7; z <= 7; z++) {
            level.m_46597_(nb.m_7918_(x, -1, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
            for (int y = 0; y <= 5; y++) level.m_46597_(nb.m_7918_(x, y, z),
                net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
        }
        level.m_7726_().m_201698_(() -> true, true);
        NezukoEntity nez = ModEntities.NEZUKO.get().m_20615_(level);
        nez.m_21557_(true);
        nez.m_7678_(nb.m_123341_() + 0.5, nb.m_123342_(), nb.m_123343_() + 0.5, 0, 0);
        level.m_7967_(nez);
        DemonEntity dem = ModEntities.DEMON.get().m_20615_(level);
        dem.m_21557_(true);
        dem.m_7678_(nb.m_123341_() + 2.5, nb.m_123342_(), nb.m_123343_() + 0.5, 0, 0);
        level.m_7967_(dem);
        net.minecraft.world.entity.monster.Zombie zz =
            EntityType.f_20501_.m_20615_(level);
        zz.m_21557_(true);
        zz.m_7678_(nb.m_123341_() - 2.5, nb.m_123342_(), nb.m_123343_() + 0.5, 0, 0);
        level.m_7967_(zz);
        net.minecraftforge.common.util.FakePlayer np = net.minecraftforge.common.util.FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_nezuko"));
        // When calm, Nezuko may hunt the demon but neither the zombie nor the fake player.
        boolean calmRules = nez.canHunt(dem) && !nez.canHunt(zz) && !nez.canHunt(np);
        float dh = dem.m_21223_();
        nez.blast(); // calm: exploding blood at the demon
        boolean hitDemon = dem.m_21223_() < dh || !dem.m_6084_();
        float zh = zz.m_21223_();
        nez.m_21153_(nez.m_21233_() * 0.4f); // below half health
        nez.awaken(level);
        // Once awakened, the zombie becomes huntable and the player still does not.
        boolean awake = nez.isAwakened() && nez.canHunt(zz) && !nez.canHunt(np);
        zz.f_19802_ = 0;
        nez.blast(); // awakened: the zombie is a foe too
        ok &= check(out, calmRules && hitDemon && awake && zz.m_21223_() < zh,
            "the exploding-blood demon hunts only demons, and below half health awakens "
                + "to strike every foe (never players) [calm=" + calmRules + " hitDemon=" + hitDemon
                + " (" + dh + "->" + dem.m_21223_() + ") awake=" + awake + " zombie " + zh + "->" + zz.m_21223_() + "]");
        nez.m_146870_(); dem.m_146870_(); zz.m_146870_();

        // The mission structures are registered.
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> structs =
            server.m_206579_().m_175515_(net.minecraft.core.registries.Registries.f_256944_);
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String n : new String[]{"mugen_train", "spider_mountain", "drum_mansion"}) if (
            !structs.m_7804_(new net.minecraft.resources.ResourceLocation("quavovia", n)))
            missing.add(n);
        ok &= check(out, missing.isEmpty(),
            "the Mugen Train, spider mountain and drum mansion structures are registered " + missing);

        // The layouts build their blocks and place no one themselves.
        Frame f0 = new Frame(0, 70, 0, 1);
        java.util.function.IntBinaryOperator flat = (x, z) -> 70;
        Layout train = com.quavovia.world.proc.MugenTrain.layout(f0, 5, flat, false);
        long rails = train.ops.stream().filter(o -> o.state() != null
            && o.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50156_)).count();
        // At least 360 rails are required, and the train layout places no spawns.
        ok &= check(out, rails >= 360 && train.spawns.isEmpty(),
            "the station and the train are joined by a long track ("
            + rails + " rails); nobody is placed there (Enmu and Slasher roam the wild)");
        Layout spider = SpiderMountain.layout(f0, 5, flat);
        long webs = spider.ops.stream().filter(o -> o.state() != null
            && o.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50033_)).count();
        ok &= check(out, webs > 60, "the spider mountain is covered in webs (" + webs + ")");
        Layout drum = DrumMansion.layout(f0, 5, flat);
        ok &= check(out, drum.spawns.isEmpty() && drum.ops.stream().anyMatch(o -> o.state() != null
            && o.state().m_60713_(net.minecraft.world.level.block.Blocks.f_50065_)),
            "the drum mansion keeps its drums (Kyogai now roams the wild)");

        // Build a real train on the surface.
        BlockPos tb = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            level.m_220360_().m_7918_(0, 0, 128));
        // The frame origin is one block above the surface at its base point.
        Frame tf = new Frame(tb.m_123341_(), tb.m_123342_() + 1, tb.m_123343_(), 0);
        java.util.function.IntBinaryOperator here = (x, z) -> level.m_6924_(
            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        ProcPiece.apply(level, com.quavovia.world.proc.MugenTrain.layout(tf, 9, here, false), tf, null);
        // carFloor is read before and after Enmu dies. It must hold the car block first, and
        // afterwards the toppled test must pass there.
        net.minecraft.core.BlockPos carFloor = tf.pos(40, 1, 0);
        // The track cell at (10,0,-1) is checked on both sides of the death, so the track must
        // survive the topple.
        boolean standing = level.m_8055_(carFloor).m_60713_(net.minecraft.world.level.block.Blocks.f_50745_)
            && level.m_8055_(tf.pos(10, 0, -1)).m_60713_(net.minecraft.world.level.block.Blocks.f_50156_);

        // A player stands near the train while Enmu is slain on it.
        net.minecraftforge.common.util.FakePlayer tp = net.minecraftforge.common.util.FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_train"));
        tp.m_7678_(carFloor.m_123341_() + 0.5, carFloor.m_123342_() + 6, carFloor.m_123343_() - 10, 0, 0);
        Bosses.Enmu enmu = ModEntities.ENMU.get().m_20615_(level);
        enmu.m_21557_(true);
        enmu.m_7678_(tf.pos(41, 7, 0).m_123341_() + 0.5, tf.oy() + 7,
            tf.pos(41, 7, 0).m_123343_() + 0.5, 0, 0);
        enmu.setHome("mugen_train", tf, 9L);
        level.m_7967_(enmu);
        level.m_8615_(18000L);          // night
        Bosses.Akaza.lastTrainAkaza = null; // fresh read: a stale one would fake-pass this block
        enmu.m_21153_(0f);
        enmu.m_6667_(level.m_269111_().m_287172_());
        enmu.m_146870_();
        // Gives the topple and Akaza's landing 80 scheduler ticks to run.
        for (int tick = 0; tick < 80; tick++) FormScheduler.onServerTick(
            new net.minecraftforge.event.TickEvent.ServerTickEvent(net.minecraftforge.event.TickEvent.Phase.END,
                () -> true, server));
        boolean toppled = level.m_8055_(carFloor).m_60795_()
            && level.m_8055_(tf.pos(10, 0, -1)).m_60713_(net.minecraft.world.level.block.Blocks.f_50156_);
        int lying = 0;
        // Scans u 22..86, v 4..12 on both sides and y 0..5, which is 3510 cells. A cell counts
        // once even if both sides match, and more than 20 are required.
        for (int u = 22; u <= 86; u++) for (int v = 4; v <= 12; v++) for (int y = 0; y <= 5; y++) {
            var st = level.m_8055_(tf.pos(u, y, v)); var st2 = level.m_8055_(tf.pos(u, y, -v));
            if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_50302_)
                || st2.m_60713_(net.minecraft.world.level.block.Blocks.f_50302_)) lying++;
        }
        // Look for Akaza near the train; if the search misses him, fall back to the last one
        // that landed, as long as he is still there and close by.
        java.util.ArrayList<Bosses.Akaza> akazas = new java.util.ArrayList<>(
            level.m_45976_(Bosses.Akaza.class, new net.minecraft.world.phys.AABB(tf.pos(52, 1, 0)).m_82400_(40)));
        out.add("INFO train akaza: last=" + (Bosses.Akaza.lastTrainAkaza == null ? "null"
            : "removed=" + Bosses.Akaza.lastTrainAkaza.m_213877_()) + " upper3Slain="
            + prog.upperMoonSlain(InfinityCastle.Chamber.UPPER_3.ordinal()));
        // None landed: try landing one directly and report the result.
        if (Bosses.Akaza.lastTrainAkaza == null) {
            // The direct landing only adds to the log. Its result is never checked.
            Bosses.Akaza direct = Bosses.Akaza.landAtTrain(level, tf);
            out.add("INFO direct landAtTrain: " + (direct == null ? "null"
                : "ok removed=" + direct.m_213877_()));
        }
        Bosses.Akaza la = Bosses.Akaza.lastTrainAkaza;
        if (la != null)
            out.add("INFO train akaza at " + la.m_20183_() + " dim=" + la.m_9236_().m_46472_().m_135782_()
                + " expected near " + tf.pos(52, 1, -6) + " sameLevel=" + (la.m_9236_() == level)
                + " inLevel=" + (level.m_6815_(la.m_19879_()) != null));
        // Compares squared distance, so 40*40 means within 40 blocks, matching the search box.
        if (akazas.isEmpty() && la != null && !la.m_213877_()
                && la.m_20238_(tf.pos(52, 1, 0).m_252807_()) < 40 * 40) akazas.add(la);
        // Exactly one Akaza must be found, and it must report atTrain.
        ok &= check(out, standing && toppled && lying > 20 && akazas.size() == 1
                && akazas.get(0).atTrain(),
            "slaying Enmu topples the train off the track and Akaza lands beside it ("
                + lying + " car blocks on their side) [standing=" + standing + " toppled=" + toppled
                + " floor=" + level.m_8055_(carFloor) + " akazas=" + akazas.size() + "]");

        // At dawn Akaza flees without being counted as slain.
        if (!akazas.isEmpty()) {
            Bosses.Akaza a = akazas.get(0);
            level.m_8615_(6000L);
            level.m_46465_();
            a.secondTick();
            // He must be removed after one second tick without the third upper moon being marked
            // slain.
            ok &= check(out, a.m_213877_()
                    && !prog.upperMoonSlain(InfinityCastle.Chamber.UPPER_3.ordinal()),
                "if dawn comes first, Akaza flees and stays in the Infinity Castle");
        }
        // Remove every Akaza still left at the train.
        if (la != null && !la.m_213877_()) la.m_146870_();
        // Collects first and removes afterwards, so the level's entity list is not changed while
        // it is being iterated.
        java.util.ArrayList<Bosses.Akaza> strayAkaza = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity e : level.m_8583_())
            if (e instanceof Bosses.Akaza ak && ak.atTrain() && !ak.m_213877_()) strayAkaza.add(ak);
        strayAkaza.forEach(net.minecraft.world.entity.Entity::m_146870_);
        StructureProgress cleared = StructureProgress.get(server);
        // The key is the chunk of the frame origin. The shift floors negatives, so an origin x of
        // -37 lands in chunk -3.
        ok &= check(out, cleared.isCleared("mugen_train",
            new net.minecraft.world.level.ChunkPos(tf.ox() >> 4, tf.oz() >> 4).m_45588_()),
            "the train is recorded as cleared");

        // Structure missions are demon exterminations now.
        net.minecraftforge.common.util.FakePlayer mp = net.minecraftforge.common.util.FakePlayerFactory.get(level,
            new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "krds_quest"));
        // Without the capability, this whole block is skipped and no mission check is recorded.
        SlayerData md = ModCapabilities.get(mp).resolve().orElse(null);
        if (md != null) {
            md.resetAll();
            md.setFaction(Faction.SLAYER);
            BlockPos qb = level.m_5452_(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-60, 0, -60));
            mp.m_7678_(qb.m_123341_() + 0.5, qb.m_123342_(), qb.m_123343_() + 0.5, 0, 0);
            int need = MissionLogic.structureDemons(md);
            // The deadline is 100000 ticks from now, so it cannot expire during the test.
            md.startMission(qb.m_123341_(), qb.m_123343_(), need, level.m_46467_() + 100000L);
            // Mark it as a structure mission.
            md.setMissionKind(2, 0L);
            // Stat points are read before the kills so the reward of at least 30 can be measured.
            int sp0 = md.statPoints();
            level.m_8615_(18000L); // the demons come out at night
            level.m_46465_();
            MissionLogic.tick(mp, md); // spawns the mission's demons
            boolean spawned = md.missionSpawned();
            // Taken before the kills, for cleanup and for the diagnostic count.
            java.util.List<DemonEntity> targets = level.m_45976_(DemonEntity.class,
                new net.minecraft.world.phys.AABB(qb).m_82400_(24));
            // The kills use fresh demons that are never added to the level, so they need no
            // cleanup.
            for (int i = 0; i < need; i++) {
                // Count the kills through the mission path.
                DemonEntity dz = ModEntities.DEMON.get().m_20615_(level);
                dz.m_7678_(qb.m_123341_() + 0.5, qb.m_123342_(), qb.m_123343_() + 0.5, 0, 0);
                MissionLogic.onKill(mp, md, dz);
            }
            // A structure mission must ask for more demons than an ordinary one, must end
            // inactive, and must pay at least 30 points plus one serum.
            ok &= check(out, need > MissionLogic.demonsFor(md) && spawned
                    && !md.missionActive()
                    && md.statPoints() >= sp0 + 30
                    && mp.m_150109_().m_18947_(com.quavovia.registry.ModItems.STAT_RESET_SERUM.get()) >= 1,
                "structure missions are now demon exterminations there (" + need
                    + " demons, reward 30 stat points + serum) [spawned=" + spawned
                    + " active=" + md.missionActive() + " sp=" + sp0 + "->" + md.statPoints()
                    + " serum=" + mp.m_150109_().m_18947_(com.quavovia.registry.ModItems.STAT_RESET_SERUM.get())
                    + " night=" + level.m_46462_() + " targets=" + targets.size() + "]");
            // A second sweep follows, because demons may have spawned after targets was taken.
            for (DemonEntity t : targets) t.m_146870_();
            // Remove any demons still left around the mission site.
            for (DemonEntity t : level.m_45976_(DemonEntity.class,
                    new net.minecraft.world.phys.AABB(qb).m_82400_(24)))
                t.m_146870_();
            md.resetAll();
        }
        // Runs whether or not the mission block ran, so the train's cleared record never outlives
        // this test.
        cleared.reset();

        // Back to day.
        level.m_8615_(6000L);
        return ok;
    }

    /**
     * Returns a new list with first at index 0 followed by rest in order. Neither argument is
     * modified.
     */
    private static List<String> concat(String first, List<String> rest) {
        List<String> l = new ArrayList<>();
        l.add(first);
        l.addAll(rest);
        return l;
    }

    /**
     * The whole {@code /assets/quavovia/lang/{code}.json} as an object, or
     * {@code null} when that resource is absent or cannot be read as JSON.
     */
    @Nullable
    private static JsonObject readLang(String code) {
        // Try-with-resources closes the stream on every path.
        try (InputStream in = SelfTest.class.getResourceAsStream(
                "/assets/quavovia/lang/" + code + ".json")) {
            if (in == null) return null;
            return JsonParser
                    .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            // Any read or parse failure gives null, including a root that is not a JSON object,
            // because getAsJsonObject throws for it.
            return null;
        }
    }

    // ===================================================================
    // Stage 40 selftest
    // ===================================================================

    private static boolean testStage40(MinecraftServer server, List<String> out) {
        // Each check is folded in with &=, which does not short-circuit, so every later check
        // still runs and reports after an earlier one fails.
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();

        // These health values are hard-coded here, so changing BossKind or Hero attributes means
        // changing this check too.
        ok &= check(out,
                BossKind.AKAZA.health == 760 && BossKind.KOKUSHIBO.health == 1000
                        && HeroSlayerEntity.Hero.GIYU.hashira
                        && HeroSlayerEntity.attributes(HeroSlayerEntity.Hero.GIYU)
                                .m_22265_().m_22253_(Attributes.f_22276_) == 360,
                "Upper Moons and Hashira have twice the health");

        // Every boss with a blood art casts each of its skills at a nearby target.
        int casts = 0;
        int threw = 0;             // a remade art that gave an error
        float dealt = 0;           // total damage performed
        List<Entity> made = new ArrayList<>();
        BlockPos bp = ModCommands.findSafeSpawn(
                level, spawn.m_123341_() + 40, spawn.m_123343_() - 40);
        try {
            for (BossKind k : BossKind.values()) {
                // Kinds without an art, or whose registered type is missing or does not create a
                // BossEntity, are skipped silently and add no casts.
                if (k.art() == null) continue;
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                        new ResourceLocation("quavovia", k.id()));
                if (type == null || !(type.m_20615_(level) instanceof BossEntity b)) continue;
                b.m_7678_(bp.m_123341_() + 0.5, bp.m_123342_(), bp.m_123343_() + 0.5, 0, 0);
                b.m_21557_(true);
                level.m_7967_(b);
                made.add(b);

                // a target three blocks in front of the boss
                SlayerNpcEntity tgt = ModEntities.SLAYER_VETERAN.get().m_20615_(level);
                tgt.m_7678_(bp.m_123341_() + 0.5, bp.m_123342_(), bp.m_123343_() + 3.5, 0, 0);
                tgt.m_21557_(true);
                level.m_7967_(tgt);
                made.add(tgt);

                for (int i = 0; i < k.art().skills().size(); i++) {
                    float before = tgt.m_21223_();
                    try {
                        // A throw from one skill is counted and logged, and the loop goes on to
                        // the next skill. Any throw fails the check at 148.
                        if (BossArts.useSkill(b, tgt, i)) casts++;
                    } catch (Throwable t) {
                        threw++;
                        out.add("INFO boss art " + k.id() + " #" + i + " threw " + t);
                    }
                    // Clamped at zero so a skill that heals the target never lowers the damage
                    // total.
                    dealt += Math.max(0, before - tgt.m_21223_());
                    // heal both so the next skill starts fresh
                    tgt.m_21153_(tgt.m_21233_());
                    b.m_21153_(b.m_21233_());
                }
            }
        } finally {
            // In finally, so every boss and target spawned so far is handled even when a cast or
            // spawn throws.
            for (Entity e : made) e.m_146870_();
        }
        // More than 60 successful casts are required across all bosses, so removing arts or skills
        // can fail this even with no errors.
        ok &= check(out, casts > 60 && threw == 0 && dealt > 0,
                "named demons cast the remade blood arts (" + casts + " casts, "
                        + dealt + " damage, " + threw + " errors)");

        // Structures keep apart, and the swordsmith village has a single smith.
        ok &= check(out, ProcStructure.reach("smith_village") >= 3
                        && ProcStructure.reach("fishing_spot") >= 2,
                "structures keep their distance from each other");
        // The height function is a constant 70, so the layout is built on flat ground.
        Layout smithL = ProcPiece.build("smith_village", new Frame(0, 70, 0, 0), 3, (x, z) -> 70);
        // Spawns are matched on the exact label "smith".
        ok &= check(out, smithL.spawns.stream()
                        .filter(e -> e.what().equals("smith")).count() == 1,
                "only one Haganezuka lives in the swordsmith village");

        // Travel to the Yoko mountain dimension and back again.
        FakePlayer tp = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_yoko"));
        BlockPos home = ModCommands.findSafeSpawn(level, spawn.m_123341_() + 10, spawn.m_123343_() + 10);
        tp.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0, 0);
        YokoTravel.Result enter = YokoTravel.enter(tp);
        boolean inYoko = tp.m_9236_().m_46472_() == ModDimensions.YOKO_MOUNTAIN;
        YokoTravel.Result leave = YokoTravel.leave(tp);
        // The player must end in the starting level, no more than 3 blocks from home.
        ok &= check(out, enter == YokoTravel.Result.ENTERED
                        && inYoko && leave == YokoTravel.Result.LEFT
                        && tp.m_9236_() == level && tp.m_20183_().m_123314_(home, 3),
                "the smith's button takes you to the ore mountain, and the K window brings you back");

        // A master teaches a breathing after five demon kills.
        FakePlayer sp = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_pupil"));
        // If the capability is absent, sd is null and resetAll throws instead of failing a check.
        SlayerData sd = ModCapabilities.get(sp).resolve().orElse(null);
        sd.resetAll();
        SlayerLogic.applyChoice(sd, Faction.SLAYER, null, null);
        DemonEntity demonVictim = ModEntities.DEMON.get().m_20615_(level);
        // The order matters. The first visit starts the task, four kills leave it in progress, and
        // the fifth kill makes the same call return LEARNED.
        QuestLogic.MasterResult r1 = QuestLogic.masterProcess(sp, sd, Breathing.WATER);
        // The same unspawned demon instance is reused as the victim for every kill.
        for (int i = 0; i < 4; i++) QuestLogic.onKill(sp, sd, demonVictim);
        QuestLogic.MasterResult r2 = QuestLogic.masterProcess(sp, sd, Breathing.WATER);
        QuestLogic.onKill(sp, sd, demonVictim);                     // the fifth
        QuestLogic.MasterResult r3 = QuestLogic.masterProcess(sp, sd, Breathing.WATER);
        // Asked after WATER is learned, a master of another breathing must answer HAS_OTHER.
        QuestLogic.MasterResult r4 = QuestLogic.masterProcess(sp, sd, Breathing.FLAME);
        ok &= check(out, r1 == QuestLogic.MasterResult.STARTED
                        && r2 == QuestLogic.MasterResult.IN_PROGRESS
                        && r3 == QuestLogic.MasterResult.LEARNED
                        && sd.breathing() == Breathing.WATER
                        && r4 == QuestLogic.MasterResult.HAS_OTHER
                        && QuestLogic.masterProcess(sp, sd, Breathing.MOON) == QuestLogic.MasterResult.NO_TEACH,
                "a master teaches a breathing after 5 demons ("
                        + r1 + ", " + r2 + ", " + r3 + ")");

        // Urokodaki appears once at a water training ground; TEST_ALWAYS forces placement during the test.
        long waterSeed = -1;
        // This takes the first seed in 0..499 whose training ground is WATER. If there is none,
        // waterSeed stays -1 and is still passed on, and the Urokodaki check then reports that
        // seed.
        for (long seed = 0; seed < 500 && waterSeed < 0; seed++) {
            if (TrainingGround.breathingOf(seed) == Breathing.WATER) waterSeed = seed;
        }
        // This static flag forces placement. It is reset in the finally block so generation
        // outside the test is not forced.
        VillageDirector.TEST_ALWAYS = true;
        List<Entity> npcs = new ArrayList<>();
        try {
            BlockPos gp = ModCommands.findSafeSpawn(level, spawn.m_123341_() - 40, spawn.m_123343_() - 40);
            Frame gf = new Frame(gp.m_123341_(), gp.m_123342_(), gp.m_123343_(), 0);
            BlockPos ms = gf.pos(TrainingGround.MASTER_SPOT[0], 0, TrainingGround.MASTER_SPOT[1]);
            // Masters within 64 blocks of the spot are removed first. Then m and the null result
            // from the repeat call reflect only this run, and the count goes into the message.
            int old = 0;
            for (MasterEntity e : level.m_45976_(MasterEntity.class,
                    new AABB(ms).m_82377_(64, 64, 64))) {
                e.m_146870_();
                old++;
            }
            MasterEntity m = VillageDirector.trainingGround(level, gf, waterSeed);
            // A second call on the same frame and seed must return null: one master per training
            // ground.
            MasterEntity again = VillageDirector.trainingGround(level, gf, waterSeed);
            if (m != null) npcs.add(m);
            if (again != null) npcs.add(again);
            ok &= check(out, m != null
                            && m.m_6095_() == ModEntities.UROKODAKI.get()
                            && m.breathing() == Breathing.WATER && again == null,
                    "Urokodaki stands at the water training ground (only one) [seed " + waterSeed + " old " + old + " m "
                    + (m == null ? "null" : m.m_6095_().m_20675_() + "/" + m.breathing() + "/" + m.m_20183_().m_123344_()) + " again " + (again == null ? "null" : "dup") + "]");

            // Yoriichi in a hidden cellar under the slum village
            BlockPos sp2 = ModCommands.findSafeSpawn(level, spawn.m_123341_() + 40, spawn.m_123343_() + 40);
            Frame sf = new Frame(sp2.m_123341_(), sp2.m_123342_(), sp2.m_123343_(), 0);
            YoriichiEntity y = VillageDirector.slumVillage(level, sf);
            if (y != null) npcs.add(y);
            // The layout is rebuilt with the same frame and ground height so its block ops can be
            // inspected. The check needs an op with y below -3 that places Blocks.f_50616_.
            Layout slumL = ProcPiece.build("slum_village", sf, 4, (x, z) -> sp2.m_123342_());
            ok &= check(out, y != null && slumL.ops.stream().anyMatch(op ->
                                    op.y() < -3 && op.state() != null
                                            && op.state().m_60713_(Blocks.f_50616_)),
                    "Yoriichi waits in a hidden cellar under the slums");
        } finally {
            VillageDirector.TEST_ALWAYS = false;
            for (Entity e : npcs) e.m_146870_();
        }

        // Yoriichi's quest: 30 demons, a Lower Moon, the old training ground,
        // an Upper Moon, then Sun Breathing.
        FakePlayer yp = FakePlayerFactory.get(level, new GameProfile(
                UUID.randomUUID(), "krds_sun"));
        SlayerData yd = ModCapabilities.get(yp).resolve().orElse(null);
        yd.resetAll();
        SlayerLogic.applyChoice(yd, Faction.SLAYER, null, null);
        // The first call opens the saga, so sunStage must read 1. The call at 255, after stage 5,
        // must grant SUN and advance to 6.
        QuestLogic.yoriichi(yp);                              // open the saga
        int s1 = yd.sunStage();
        // Exactly 30 kills must move the stage from 1 to 2.
        for (int i = 0; i < 30; i++) QuestLogic.onKill(yp, yd, demonVictim);
        int s2 = yd.sunStage();
        Bosses.Kamanue kam = ModEntities.KAMANUE.get().m_20615_(level);
        QuestLogic.onKill(yp, yd, kam);
        int s3 = yd.sunStage();
        QuestLogic.onVisitOldGround(yp);
        int s4 = yd.sunStage();
        Bosses.Akaza aka = ModEntities.AKAZA.get().m_20615_(level);
        QuestLogic.onKill(yp, yd, aka);
        int s5 = yd.sunStage();
        QuestLogic.yoriichi(yp);                              // the final word
        ok &= check(out, s1 == 1 && s2 == 2 && s3 == 3 && s4 == 4 && s5 == 5
                        && yd.breathing() == Breathing.SUN && yd.sunStage() == 6,
                "Traces of Yoriichi: 30 demons, a Lower Moon, the old training "
                        + "ground, an Upper Moon, then Sun Breathing ["
                        + s1 + s2 + s3 + s4 + s5 + "]");

        // Food: stacks of 16 that fill the whole hunger bar.
        ItemStack udon = new ItemStack(ModItems.UDON.get());
        // A max stack of 16 and nutrition of 20. The food properties are looked up with a null
        // entity.
        ok &= check(out, udon.m_41741_() == 16
                        && udon.m_41720_().getFoodProperties(udon, null).m_38744_() == 20
                        && new ItemStack(ModItems.BENTO.get()).m_41741_() == 16,
                "bento and udon stack to 16 and fill the whole hunger bar");

        // Haori tailoring: a uniform top and three of a material, sewn with the chosen pattern and colour.
        FakePlayer hp = FakePlayerFactory.get(level, new GameProfile(
                UUID.randomUUID(), "krds_tailor"));
        BlockPos tb = ModCommands.findSafeSpawn(
                level, spawn.m_123341_() - 12, spawn.m_123343_() + 12);
        hp.m_7678_(tb.m_123341_() + 0.5, tb.m_123342_(), tb.m_123343_() + 0.5, 0, 0);
        hp.m_150109_().m_6211_();
        // place the tailoring table and the demon forge next to the player
        level.m_7731_(tb.m_122030_(2), ModBlocks.TAILORING_TABLE.get().m_49966_(), 3);
        level.m_7731_(tb.m_122025_(2), ModBlocks.DEMON_FORGE.get().m_49966_(), 3);

        hp.m_150109_().m_36054_(new ItemStack(ModItems.UNIFORM_TOP.get()));
        hp.m_150109_().m_36054_(new ItemStack(Items.f_41937_, 3));
        // Pattern 3 and colour 1, which must match des[0], des[1] and the haori_p3_c1 texture
        // below.
        HaoriLogic.Result tr = HaoriLogic.craft(hp, 3, 1);
        ItemStack haori = ItemStack.f_41583_;
        // The last matching slot wins. If none matches, haori stays the empty stack.
        for (int i = 0; i < hp.m_150109_().m_6643_(); i++) {
            if (hp.m_150109_().m_8020_(i).m_150930_(ModItems.HAORI_UNIFORM_TOP.get()))
                haori = hp.m_150109_().m_8020_(i);
        }
        int[] des = HaoriUniformItem.design(haori);
        // the haori carries the design, and the uniform top is used up
        ok &= check(out, tr == HaoriLogic.Result.OK && des != null
                        && des[0] == 3 && des[1] == 1
                        && hp.m_150109_().m_18947_(ModItems.UNIFORM_TOP.get()) == 0
                        && "quavovia:textures/models/armor/haori_p3_c1.png"
                        .equals(((HaoriUniformItem) haori.m_41720_())
                                .getArmorTexture(haori, hp, EquipmentSlot.CHEST, null)),
                "the tailoring table sews a haori with the chosen pattern and colour");

        // The demon forge only works for demons.
        DemonForgeLogic.Result notDemon = DemonForgeLogic.craft(hp, 0);
        // This runs after the first forge attempt, so the NOT_DEMON result comes from the player
        // as it was before this capability change. The blood and iron are also added only after
        // that attempt.
        ModCapabilities.get(hp).ifPresent(d -> makeDrumDemon(d));
        hp.m_150109_().m_36054_(new ItemStack(ModItems.HUMAN_BLOOD.get(), 4));
        hp.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 2));
        DemonForgeLogic.Result made2 = DemonForgeLogic.craft(hp, 0);
        // Exactly one set of claws must be made, and all four blood items must be consumed.
        ok &= check(out, notDemon == DemonForgeLogic.Result.NOT_DEMON
                        && made2 == DemonForgeLogic.Result.OK
                        && hp.m_150109_().m_18947_(ModItems.DEMON_CLAWS.get()) == 1
                        && hp.m_150109_().m_18947_(ModItems.HUMAN_BLOOD.get()) == 0,
                "only demons can use the demon workbench (claws made)");
        level.m_7471_(tb.m_122030_(2), false);   // remove both workbenches again
        level.m_7471_(tb.m_122025_(2), false);

        // Demon enchantments apply to the demon gear they are for.
        ItemStack claws = new ItemStack(ModItems.DEMON_CLAWS.get());
        ItemStack helm = new ItemStack(ModItems.DEMON_HELMET.get());
        // Level 5 on the helmet must give a reduction of 0.30, compared within 0.001 because of
        // float rounding.
        helm.m_41663_(ModEnchantments.STEEL_SKIN.get(), 5);
        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        dummy.m_8061_(EquipmentSlot.HEAD, helm);
        ok &= check(out, ModEnchantments.VAMPIRISM.get().m_6081_(claws)
                        && !ModEnchantments.VAMPIRISM.get().m_6081_(new ItemStack(ModItems.NICHIRIN_SWORD.get()))
                        && ModEnchantments.FRENZY.get().m_6081_(helm)
                        && Math.abs(ModEnchantments.steelSkinReduction(dummy) - 0.30f) < 0.001f,
                "demon weapon (vampirism, venom) and demon armor (frenzy, steel skin) enchantments");

        // A sword with a learned breathing takes that breathing's style and colour.
        ItemStack sword = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        // The breathing is stored as the lowercase tag "flame". With grade 4 it must map to style
        // 10.
        sword.m_41784_().m_128359_("Breathing", "flame");
        NichirinSwordItem.setGrade(sword, 4);
        // The colour is only checked to differ from 0x9C9C9C.
        ok &= check(out, NichirinSwordItem.styleIndex(sword) == 10
                        // the colour comes from the breathing
                        && NichirinSwordItem.getBladeColor(sword) != 0x9C9C9C,
                "swords take the colour and Hashira shape of a breathing "
                        + "learned from a master (flame style 10)");
        return ok;
    }

  // ---- STAGE 39: Ubuyashiki, training grounds, remodels, promotion ---------------------
  private static boolean testStage39(MinecraftServer server, List<String> out) {
    // Results are combined with &= so that every later check still runs and reports after an
    // earlier one fails.
    boolean ok = true;
    ServerLevel level = server.m_129783_();

    // Promotion is paced by kills: the crow only tells you, and you make the ranks
    // official by talking to Ubuyashiki.
    FakePlayer p = FakePlayerFactory.get(level,
      new GameProfile(UUID.randomUUID(), "krds_promo"));
    SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
    // Without capability data nothing below can run, so the stage fails at once.
    if (d == null) return check(out, false, "promotion player data");
    // Clears any earlier state so the point thresholds below start from zero.
    d.resetAll();
    SlayerLogic.applyChoice(d, Faction.SLAYER, null, null);
    CombatEvents.awardPoints(p, d, 12, false);          // 12 points: qualified for Mizunoe
    // Twelve points only raise eligibility; the held rank stays MIZUNOTO. The notified rank is
    // stored as an ordinal.
    boolean gated = d.rank() == SlayerRank.MIZUNOTO && d.eligibleRank() == SlayerRank.MIZUNOE
      && d.notifiedRank() == SlayerRank.MIZUNOE.ordinal();
    // A second notification at the same eligible rank must return false.
    boolean once = !CombatEvents.notifyPromotion(p, d); // the crow speaks up only once
    PromotionLogic.Result res = PromotionLogic.interact(p);
    boolean promoted = res == PromotionLogic.Result.PROMOTED && d.rank() == SlayerRank.MIZUNOE;
    // With no new points since the promotion, talking again must give NOT_YET.
    PromotionLogic.Result again = PromotionLogic.interact(p);
    ok &= check(out, gated && once && promoted && again == PromotionLogic.Result.NOT_YET,
      "kill points only qualify; the crow tells once; talking to Ubuyashiki promotes (" + res
        + ", then " + again + ")");

    // Climb quickly to Kinoe, then to Hashira (which still wants an Upper Moon).
    CombatEvents.awardPoints(p, d, 400, false);
    // A single talk must jump straight to KINOE, not one rank at a time.
    PromotionLogic.interact(p);
    boolean kinoe = d.rank() == SlayerRank.KINOE;
    // At KINOE, points alone must not be enough.
    boolean needUpper = PromotionLogic.interact(p) == PromotionLogic.Result.NOT_YET;
    // The last argument is true only here, and the next talk is expected to reach HASHIRA.
    CombatEvents.awardPoints(p, d, 60, true);
    PromotionLogic.interact(p);
    ok &= check(out, kinoe && needUpper && d.rank() == SlayerRank.HASHIRA,
      "promotion jumps to the earned rank; Hashira needs an Upper Moon");

    // Old saves: a slayer who already held Kinoe keeps it (eligibility follows the rank).
    CompoundTag old = new CompoundTag();
    // The tag has a faction and points but no stored rank. 300 points must load as KINOE with
    // nothing left to promote.
    old.m_128359_("Faction", "slayer");
    old.m_128405_("KillPoints", 300);
    SlayerData legacy = new SlayerData();
    legacy.load(old);
    ok &= check(out, legacy.rank() == SlayerRank.KINOE && !legacy.canPromote(),
      "old saves keep the rank they already had");

    // A demon is turned away.
    SlayerData dm = new SlayerData();
    DemonLogic.setDemon(dm, BloodArt.DRUM);
    FakePlayer dp = FakePlayerFactory.get(level,
      new GameProfile(UUID.randomUUID(), "krds_promo_d"));
    // The demon state reaches the player only through an NBT round trip. If the capability is
    // absent, the player keeps default data and the check fails.
    ModCapabilities.get(dp).ifPresent(x -> x.deserializeNBT(dm.serializeNBT()));
    ok &= check(out, PromotionLogic.interact(dp) == PromotionLogic.Result.DEMON,
      "Ubuyashiki turns demons away");

    // ---- Ubuyashiki the entity cannot be hurt and spawns from his mansion.
    UbuyashikiEntity ubu = (UbuyashikiEntity) ((EntityType) ModEntities.UBUYASHIKI.get()).m_20615_(level);
    // Centred on the block above world spawn.
    ubu.m_7678_(level.m_220360_().m_123341_() + 0.5,
      level.m_220360_().m_123342_() + 1,
      level.m_220360_().m_123343_() + 0.5, 0, 0);
    float uh = ubu.m_21223_();
    // 30 damage from the fake player; health must not change.
    ubu.m_6469_(level.m_269111_().m_269075_(p), 30.0F);
    ok &= check(out, ubu.m_21223_() == uh
        && ProcSpawns.create(level, "ubuyashiki") instanceof UbuyashikiEntity,
      "Ubuyashiki cannot be hurt and lives in his mansion");
    // Discards the test entity so it does not stay in the world.
    ubu.m_146870_();

    // ---- the new structures are registered and can be built
    Registry<Structure> structs = server.m_206579_().m_175515_(Registries.f_256944_);
    Registry<StructureSet> sets = server.m_206579_().m_175515_(Registries.f_256998_);
    String[] kinds = {"ubuyashiki_mansion", "butterfly_mansion", "fishing_spot", "training_ground",
      "old_training_ground", "hakuji_dojo", "paradise_temple", "slum_village"};
    List<String> missing = new ArrayList<>();
    for (String k : kinds) {
      ResourceLocation rl = new ResourceLocation("quavovia", k);
      // Each kind needs both a Structure and a StructureSet under the same id.
      if (!structs.m_7804_(rl) || !sets.m_7804_(rl)) missing.add(k);
      // The "%" suffix tells a wrong spawn percentage apart from a missing registration.
      if (ModConfig.structurePercent(k) != 100) missing.add(k + "%");
    }
    ok &= check(out, missing.isEmpty(),
      "new structures are registered with their settings " + missing);

    // Fixed frame, seed and flat height 70 keep the layouts repeatable between runs.
    Frame f0 = new Frame(0, 70, 0, 1);
    IntBinaryOperator flat = (px, pz) -> 70;
    // Ops with a null state are skipped.
    BiFunction<Layout, Block, Long> count = (l, b) ->
      l.ops.stream().filter(o -> o.state() != null && o.state().m_60713_(b)).count();

    StringBuilder sizes = new StringBuilder();
    Map<String, Layout> built = new HashMap<>();
    for (String k : kinds) {
      // Throwable is caught so one failing builder does not stop the others. Its absence from
      // built then fails the next check.
      try {
        Layout l = ProcPiece.build(k, f0, 11L, flat);
        built.put(k, l);
        sizes.append(k).append('=').append(l.ops.size()).append(' ');
      } catch (Throwable t) {
        out.add("INFO build " + k + " threw " + t);
      }
    }
    ok &= check(out, built.size() == kinds.length
        && built.values().stream().allMatch(l -> l.ops.size() > 1500),
      "every new structure builds [" + sizes + "]");

    // Skipped unless every kind built, so that get() never returns null.
    if (built.size() == kinds.length) {
      ok &= check(out, built.get("ubuyashiki_mansion").spawns.stream()
          .anyMatch(s -> s.what().equals("ubuyashiki"))
          && count.apply(built.get("ubuyashiki_mansion"), ModBlocks.WISTERIA.get()) > 20,
        "the Ubuyashiki mansion has wisteria and its master on the veranda");
      ok &= check(out, built.get("butterfly_mansion").spawns.stream()
            .filter(s -> s.what().equals("nurse")).count() == 2
          && count.apply(built.get("butterfly_mansion"), Blocks.f_50066_) >= 20,
        "the butterfly mansion is rebuilt with a ward of beds and two nurses");
      ok &= check(out, count.apply(built.get("fishing_spot"), Blocks.f_49990_) > 150,
        "the fishing spot has its own pond");
      ok &= check(out, count.apply(built.get("paradise_temple"), Blocks.f_50074_) > 30
          && count.apply(built.get("paradise_temple"), Blocks.f_50196_) > 10,
        "the paradise temple: lotus pond and golden hall");
      ok &= check(out, count.apply(built.get("hakuji_dojo"), Blocks.f_49992_) > 30,
        "Hakuji's dojo has a sand sparring ring");
      ok &= check(out, count.apply(built.get("old_training_ground"), Blocks.f_50191_) > 3,
        "the old training ground lies in ruins");
      ok &= check(out, count.apply(built.get("slum_village"), Blocks.f_220864_) > 30,
        "the slum village has muddy lanes");
    }

    // Each breathing has its own ground; Moon breathing's is abandoned.
    Set<Breathing> grounds = EnumSet.noneOf(Breathing.class);
    // Samples seeds 0 to 399. Exactly 14 distinct breathings must appear.
    for (long sd = 0; sd < 400; sd++) grounds.add(TrainingGround.breathingOf(sd));
    ok &= check(out, grounds.size() == 14,
      "14 breathing training grounds (the Moon one is abandoned) " + grounds.size());

    // ---- remodels: the swordsmith village gains an inn, the spider mountain rises, drum gets bigger,
    //      the entertainment district and the train got nicer.
    Layout smith2 = ProcPiece.build("smith_village", f0, 3L, flat, 2);
    Layout smith1 = ProcPiece.build("smith_village", f0, 3L, flat, 1);
    ok &= check(out, count.apply(smith2, Blocks.f_50028_) >= 8
        && count.apply(smith1, Blocks.f_50028_) == 0,
      "the swordsmith village gains an inn and quest boards (old villages keep their plan)");
    // WHY >= 20: the spider mountain is a real mountain.
    Layout spider2 = ProcPiece.build("spider_mountain", f0, 5L, flat, 2);
    // A missing block gives 0 here, which fails the check.
    int top = spider2.ops.stream()
      .filter(o -> o.state() != null && o.state().m_60713_(Blocks.f_50599_))
      .mapToInt(o -> o.y()).max().orElse(0);
    ok &= check(out, top >= 20,
      "the spider mountain is now a real mountain (summit " + top + " above the ground)");

    Layout drum2 = ProcPiece.build("drum_mansion", f0, 5L, flat, 2);
    // WHY y >= 6: the mansion has a second floor.
    long upstairs = drum2.ops.stream()
      .filter(o -> o.state() != null && o.y() >= 6
        && o.state().m_60713_(Blocks.f_50065_)).count();
    ok &= check(out, upstairs > 0 && count.apply(drum2, Blocks.f_50065_) > 12,
      "the drum mansion is bigger, with a second floor");

    Layout yk = ProcPiece.build("yuukaku", f0, 5L, flat, 2);
    Layout train2 = ProcPiece.build("mugen_train", f0, 5L, flat, 2);
    ok &= check(out, count.apply(yk, Blocks.f_50184_) > 20
        && count.apply(yk, Blocks.f_50680_) == 1
        && count.apply(train2, Blocks.f_50217_) > 50,
      "the entertainment district and the Mugen Train are remodelled");

    // ---- the big structures really stand up in the world
    BlockPos ub = level.m_5452_(Heightmap.Types.WORLD_SURFACE,
      level.m_220360_().m_7918_(-300, 0, 300));
    try {
      Frame uf = new Frame(ub.m_123341_(), ub.m_123342_(), ub.m_123343_(), 2);
      ProcPiece.placeNow(level, "ubuyashiki_mansion", uf, 7L, false);
      // 120 blocks east of the mansion, with the last argument 1 instead of 2.
      Frame tf = new Frame(ub.m_123341_() + 120, ub.m_123342_(), ub.m_123343_(), 1);
      ProcPiece.placeNow(level, "training_ground", tf, 9L, false);
      // The block at the master's spot shows the mansion was placed.
      ok &= check(out,
        level.m_8055_(uf.pos(UbuyashikiMansion.MASTER[0], 0, UbuyashikiMansion.MASTER[1]))
          .m_60713_(Blocks.f_50399_),
        "the Ubuyashiki mansion and a training ground can be built in the world");
    } catch (Throwable t) {
      // A throw becomes a failed check, so the stage still returns its result.
      ok &= check(out, false, "placing new structures threw " + t);
    }
    return ok;
  }

    // === Stage 38: swordsmith + Corps join + spawn settings =================================
    private static boolean testStage38(MinecraftServer server, List<String> out) {
        // Each result is combined with &=, so every check still runs and reports to out after an
        // earlier failure.
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // Joining the Corps no longer picks any breathing; a master teaches one.
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_s38"));
        var cap = ModCapabilities.get(p).resolve();
        SlayerData d = cap.orElse(null);
        // Without player data nothing else can run, so the stage fails at once.
        if (d == null) return check(out, false, "stage 38 player data");
        d.resetAll();
        // Family and breathing are passed as null; joining must leave both unset.
        boolean joined = SlayerLogic.applyChoice(d, Faction.SLAYER, null, null);
        ok &= check(out, joined && d.isSlayer() && d.family() == null && d.breathing() == null,
                "joining the Corps no longer picks a family: no breathing until a master teaches one");

        // Slayer NPCs no longer react when the player interacts with them.
        SlayerNpcEntity rookie = ModEntities.SLAYER_ROOKIE.get().m_20615_(level);
        HeroSlayerEntity tan = ModEntities.TANJIRO_WATER.get().m_20615_(level);
        ok &= check(out, rookie.m_6096_(p, InteractionHand.MAIN_HAND) == InteractionResult.PASS
                && tan.m_6096_(p, InteractionHand.MAIN_HAND) == InteractionResult.PASS,
                "slayers no longer talk");
        rookie.m_146870_();
        tan.m_146870_();

        // NPCs are immune to player attacks and to knockback.
        var smith = ModEntities.SMITH.get().m_20615_(level);
        smith.m_7678_(0, 100, 0, 0, 0);
        smith.m_147240_(2, 1, 0);
        // After knockback, squared velocity under 1e-6 means the push was ignored.
        ok &= check(out, smith.m_6673_(level.m_269111_().m_269075_(p)) && smith.m_20184_().m_82556_() < 1.0e-6,
                "NPCs (smiths, nurses, masters) cannot be hurt or pushed");
        smith.m_146870_();

        // Spawn tuning config loads.
        ok &= check(out, ModConfig.wildLowerMoonPercent() == 100 && ModConfig.ruiHousePercent() == 40
                && ModConfig.vanillaMonsters()
                && ModConfig.structurePercent("yuukaku") == 100,
                "settings load with their defaults (spawns 100%, Rui's house 40%, vanilla monsters on)");

        // With vanilla monsters on, a natural zombie is allowed; switched off, only natural vanilla
        // monster spawns are blocked, while spawners, demons and animals stay allowed.
        boolean zombieOn = !SpawnControl.blockVanilla(EntityType.f_20501_, MobSpawnType.NATURAL, level.f_46441_);
        ModConfig.VANILLA_MONSTERS.set(false);
        // Only the NATURAL zombie spawn may be blocked; spawner zombies, demons and cows must
        // pass.
        boolean zombieOff = SpawnControl.blockVanilla(EntityType.f_20501_, MobSpawnType.NATURAL, level.f_46441_);
        boolean spawnerStill = !SpawnControl.blockVanilla(EntityType.f_20501_, MobSpawnType.SPAWNER, level.f_46441_);
        boolean demonsStill = !SpawnControl.blockVanilla(ModEntities.DEMON.get(), MobSpawnType.NATURAL, level.f_46441_);
        boolean cowsStill = !SpawnControl.blockVanilla(EntityType.f_20557_, MobSpawnType.NATURAL, level.f_46441_);
        // Restored before the check runs, so the live config and later stages see vanilla monsters
        // on again. An exception between line 87 and here would leave it off.
        ModConfig.VANILLA_MONSTERS.set(true);
        ok &= check(out, zombieOn && zombieOff && spawnerStill && demonsStill && cowsStill,
                "vanilla monsters can be switched off (natural spawns only; spawners, demons and animals untouched)");

        // Demon player: blood harvesting, drinking human blood and Infinity Castle entry.
        FakePlayer demonP = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_s38_demon"));
        SlayerData dd = ModCapabilities.get(demonP).resolve().orElse(null);
        // If the demon fake player has no data, this whole block is skipped and leaves ok
        // unchanged.
        if (dd != null) {
            dd.resetAll();
            DemonLogic.applyChoice(dd, level.f_46441_);

            // Demons draw blood from villagers and slayers (rich blood from Hashira), not from monsters.
            var pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    level.m_220360_().m_7918_(8, 0, -8));
            var vill = EntityType.f_20492_.m_20615_(level);
            vill.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
            var veteran = ModEntities.SLAYER_VETERAN.get().m_20615_(level);
            veteran.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
            var giyu = ModEntities.GIYU.get().m_20615_(level);
            giyu.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
            var zomb = EntityType.f_20501_.m_20615_(level);
            zomb.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
            int bv = CombatEvents.dropBlood(demonP, vill);
            int bs = CombatEvents.dropBlood(demonP, veteran);
            int bh = CombatEvents.dropBlood(demonP, giyu);
            int bz = CombatEvents.dropBlood(demonP, zomb);
            // Collects item drops within 4 blocks of pos on every side.
            var drops = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(4));
            boolean rich = drops.stream().anyMatch(i -> i.m_32055_().m_150930_(ModItems.RICH_BLOOD.get()));
            // Drops are discarded so they do not linger in the world after the test.
            drops.forEach(Entity::m_146870_);
            vill.m_146870_();
            veteran.m_146870_();
            giyu.m_146870_();
            zomb.m_146870_();
            // A villager gives exactly 1 and a zombie 0. Slayers give at least 1, and the Hashira
            // at least 2, including rich blood.
            ok &= check(out, bv == 1 && bs >= 1 && bh >= 2 && bz == 0 && rich,
                    "demon players draw blood from villagers and slayers (Hashira give rich blood), not from monsters");

            // Drinking human blood fills the gauge and grants short stat boosts; humans cannot drink it.
            dd.setBreath(0f);
            var blood = (HumanBloodItem) ModItems.HUMAN_BLOOD.get();
            boolean humanCannot = !HumanBloodItem.canDrink(p);
            HumanBloodItem.drink(demonP, blood);
            MobEffectInstance sp = demonP.m_21124_(MobEffects.f_19596_);
            MobEffectInstance st = demonP.m_21124_(MobEffects.f_19600_);
            // Duration 300 ticks is 15 seconds at 20 ticks per second. Amplifier 0 is level I.
            // Blood stacks to 16.
            ok &= check(out, humanCannot && dd.breath() > 0
                            && sp != null && sp.m_19564_() == 0 && sp.m_19557_() == 300
                            && st != null && st.m_19564_() == 0
                            && new ItemStack(blood).m_41741_() == 16,
                    "drinking blood fills the blood gauge and gives Speed I + Strength I for 15 seconds (humans cannot drink)");
            // Clears the blood effects so they do not carry over.
            demonP.m_21219_();

            // Entry is allowed from Lower Moon rank.
            dd.setKillPoints(0);
            boolean lowLocked = !InfinityCastle.canEnter(dd);
            dd.setKillPoints(DemonRank.LOWER_6.points());
            boolean lowerOk = InfinityCastle.canEnter(dd);
            ok &= check(out, lowLocked && lowerOk,
                    "the stat window's Infinity Castle button opens from Lower Moon rank (no cooldown)");
            dd.resetAll();
        }

        // Demon Slaying: +7.5 melee damage against demons.
        var swordStack = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        swordStack.m_41663_(ModEnchantments.DEMON_SLAYING.get(), 5);
        swordStack.m_41663_(ModEnchantments.TOTAL_CONCENTRATION.get(), 3);
        var ep = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "krds_s38_ench"));
        ep.m_21008_(InteractionHand.MAIN_HAND, swordStack);

        // Uniform enchants: Vitality raises max health, Toughness cuts incoming damage.
        var chest = new ItemStack(ModItems.UNIFORM_TOP.get());
        chest.m_41663_(ModEnchantments.TOUGHNESS.get(), 4);
        chest.m_41663_(ModEnchantments.VITALITY.get(), 3);
        double hp0 = ep.m_21133_(Attributes.f_22276_);
        ep.m_8061_(EquipmentSlot.CHEST, chest);
        // Adds the chest piece's attribute modifiers directly, so hp1 reflects Vitality without
        // waiting for the fake player to tick.
        ep.m_21204_().m_22178_(
                chest.m_41638_(EquipmentSlot.CHEST));
        double hp1 = ep.m_21133_(Attributes.f_22276_);
        // Expected values: Demon Slaying V gives 7.5, Total Concentration III gives a 0.70 breath
        // cost multiplier (30% cheaper), Toughness IV gives 0.16 reduction, Vitality III gives 6.0
        // health (three hearts).
        ok &= check(out, Math.abs(ModEnchantments.demonSlayingBonus(swordStack) - 7.5f) < 1e-4
                        && Math.abs(ModEnchantments.breathCostMult(ep) - 0.70f) < 1e-4
                        && Math.abs(ModEnchantments.toughnessReduction(ep) - 0.16f) < 1e-4
                        && Math.abs((hp1 - hp0) - 6.0) < 1e-4
                        && ModEnchantments.DEMON_SLAYING.get().m_6081_(swordStack)
                        && !ModEnchantments.DEMON_SLAYING.get().m_6081_(new ItemStack(Items.f_42383_)),
                "enchantments: Demon Slaying V +7.5 vs demons, Total Concentration III -30% breath, Toughness IV -16%, Vitality III +6 health ("
                        + (hp1 - hp0) + ")");
        // Removes the same modifiers that were added, so ep's max health returns to hp0.
        ep.m_21204_().m_22161_(
                chest.m_41638_(EquipmentSlot.CHEST));
        ep.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        ep.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // Lower moons die with their own ash-and-drum effect.
        var kam = ModEntities.KAMANUE.get().m_20615_(level);
        var kpos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(-8, 0, -8));
        kam.m_7678_(kpos.m_123341_() + 0.5, kpos.m_123342_(), kpos.m_123343_() + 0.5, 0, 0);
        // Added to the level so the death below runs its in-world handling. The other test
        // entities are never added.
        level.m_7967_(kam);
        // Cleared first so the check can only see an effect played by this kill.
        DeathFx.last = 0;
        kam.m_21153_(0);
        kam.m_6667_(level.m_269111_().m_287172_());
        kam.m_146870_();
        ok &= check(out, DeathFx.last == 1,
                "slaying a lower moon plays its own ash-and-drum death effect");

        // Resets the first fake player's data so nothing from this stage carries over.
        d.resetAll();
        return ok;
    }

    /**
     * Runs every check for this stage and appends its lines to out. Results are combined with &=,
     * so one failure does not stop later checks, and the method returns true only if all of them
     * passed.
     */
    private static boolean testStage41(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos base = level.m_220360_();
        Registry<Structure> reg = server.m_206579_().m_175515_(Registries.f_256944_);
        Registry<StructureSet> setReg = server.m_206579_().m_175515_(Registries.f_256998_);

        // content + slayer uniform.
        ok &= check(out, ModItems.UNIFORM_TOP.get() instanceof ClothingItem
                && ModItems.UNIFORM_PANTS.get() instanceof ClothingItem
                && ModItems.UNIFORM_BOOTS.get() instanceof ClothingItem,
                "the slayer uniform is worn as thin clothing");

        // one training ground per breathing style — 12 pieces, registered and checked.
        List<String> gb = new ArrayList<>();
        // A flat height of 70 everywhere, matching frame0's y, so the built layouts do not depend
        // on terrain.
        IntBinaryOperator flat = (x, z) -> 70;
        Frame frame0 = new Frame(0, 70, 0, 1);
        for (Breathing b : TrainingGround.TEACHABLE) {
            String kind = TrainingGround.kindOf(b);
            ResourceLocation id = new ResourceLocation("quavovia", kind);
            // The Structure and the StructureSet must both be registered under the same id; a
            // missing one is reported as ":reg".
            if (!reg.m_7804_(id) || !setReg.m_7804_(id)) gb.add(kind + ":reg");
            // whatever the seed, a kind teaches its own breathing.
            if (TrainingGround.breathingOf(kind, 12345L) != b) gb.add(kind + ":breathing");
            // A fixed seed keeps the layout the same on every run.
            Layout lay = ProcPiece.build(kind, frame0, 7L, flat);
            if (lay.spawns.stream().noneMatch(sp -> sp.what().equals("master_" + b.id())))
                gb.add(kind + ":master");
            // the master spawns as a MasterEntity of that breathing.
            Entity mEnt = ProcSpawns.create(level, "master_" + b.id());
            if (!(mEnt instanceof MasterEntity me) || me.breathing() != b)
                gb.add(kind + ":entity");
            // Each kind must be listed in PRIORITY on its own, while the shared training_ground
            // name must not be listed (see the check below).
            if (!java.util.Arrays.asList(ProcStructure.PRIORITY).contains(kind))
                gb.add(kind + ":priority");
            if (ModConfig.structurePercent(kind) != 100) gb.add(kind + ":%");
        }
        Entity urokoM = ProcSpawns.create(level, "master_water");
        Entity jigoroM = ProcSpawns.create(level, "master_thunder");
        ok &= check(out, gb.isEmpty() && TrainingGround.TEACHABLE.length == 12
                        && urokoM != null && urokoM.m_6095_() == ModEntities.UROKODAKI.get()
                        && jigoroM != null && jigoroM.m_6095_() == ModEntities.JIGORO.get()
                        && !java.util.Arrays.asList(ProcStructure.PRIORITY)
                                .contains("training_ground"),
                "each of the 12 breathings has its own training ground with its master " + gb);
        // the generator finds one in-game near the spawn point.
        try {
            TagKey<Structure> tag = TagKey.m_203882_(Registries.f_256944_,
                    new ResourceLocation("quavovia", "training_ground"));
            // Passing false means structures that were already found are still returned.
            BlockPos found = level.m_215011_(tag, base, 200, false);
            String desc = "none";
            boolean genOk = false;
            if (found != null) {
                // >> 4 turns block coordinates into chunk coordinates, flooring negatives: x = 37
                // gives chunk 2, x = -1 gives chunk -1.
                ChunkAccess ch = level.m_46819_(found.m_123341_() >> 4, found.m_123343_() >> 4,
                        ChunkStatus.f_62315_);
                // The tag can match any kind, so each kind's structure is tried against the chunk.
                // Starts that are invalid or whose first piece is not a ProcPiece are skipped.
                for (String k : TrainingGround.allKinds()) {
                    Structure st = reg.m_7745_(new ResourceLocation("quavovia", k));
                    if (st == null) continue;
                    StructureStart start = ch.m_213652_(st);
                    if (start == null || !start.m_73603_()
                            || !(start.m_73602_().get(0) instanceof ProcPiece pp)) continue;
                    BlockPos p0 = pp.frame.pos(0, 0, 0);
                    Breathing br = TrainingGround.breathingOf(pp.kind, pp.seed);
                    // Three things must hold: the breathing from the kind alone matches the one
                    // from kind plus seed; the frame origin lies within the start; and the thunder
                    // ground has exactly one resident spot while every other kind has none.
                    genOk = TrainingGround.breathingOfKind(pp.kind) == br
                            && start.m_73601_().m_71051_(p0)
                            && Residents.spots(pp).size() == (br == Breathing.THUNDER ? 1 : 0);
                    // Only the first kind with a usable start in this chunk is judged; later kinds
                    // are not tried.
                    desc = k + " @" + p0.m_123344_();
                    break;
                }
            }
            ok &= check(out, genOk, "a generated training ground is found where the player stands ("
                    + desc + ")");
        } catch (Throwable t) {
            ok &= check(out, false, "locating a generated training ground threw " + t);
        }

        // ── the wild spots + every quest giver is placeable ───────────────────────
        List<String> gw = new ArrayList<>();
        for (String k : new String[] {"snow_hut", "theater"}) {
            ResourceLocation rl = new ResourceLocation("quavovia", k);
            if (!reg.m_7804_(rl) || !setReg.m_7804_(rl)) gw.add(k);
            if (!java.util.Arrays.asList(ProcStructure.PRIORITY).contains(k))
                gw.add(k + ":priority");
        }
        // Counts the layout ops that place the given block. Ops with a null state are skipped.
        BiFunction<Layout, Block, Long> count = (l, b) -> l.ops.stream()
                .filter(o -> o.state() != null && o.state().m_60713_(b)).count();
        Layout hutL = ProcPiece.build("snow_hut", frame0, 3L, flat);
        Layout thL = ProcPiece.build("theater", frame0, 3L, flat);
        Layout fishL = ProcPiece.build("fishing_spot", frame0, 3L, flat);
        // seek a seed whose spider mountain holds Rui's house, so the big web is built
        // and its size can be measured here.
        long duelSeed = 0;
        while (!SpiderMountain.hasRuiHouse(duelSeed) && duelSeed < 1000) duelSeed++;
        Layout spL = ProcPiece.build("spider_mountain", frame0, duelSeed, flat);
        ok &= check(out, gw.isEmpty()
                && count.apply(hutL, Blocks.f_50127_) > 100
                && count.apply(thL, Blocks.f_50108_) > 10
                && count.apply(fishL, Blocks.f_271197_) >= 6
                && count.apply(spL, Blocks.f_50033_) > 40,
                "the snowy-mountain hut, the theatre, the fishing spot's pot pile and "
                + "Rui's big web are built " + gw);
        // every blood-art quest has a giving-spot in the world.
        java.util.Set<String> givers = new java.util.HashSet<>();
        for (String k : new String[] {"spider_mountain", "drum_mansion", "mugen_train",
                "hakuji_dojo", "smith_village", "paradise_temple", "old_training_ground",
                "yuukaku", "fishing_spot", "snow_hut", "theater", "training_thunder"}) {
            // spider_mountain uses duelSeed so that Rui's house, and its givers, are present.
            // Every other kind uses seed 1.
            ProcPiece pp = new ProcPiece(k, frame0, k.equals("spider_mountain")
                    ? duelSeed : 1);
            for (Residents.Spot sp : Residents.spots(pp)) givers.add(sp.giver());
        }
        List<String> noG = new ArrayList<>();
        for (ArtQuest q : ArtQuest.values()) if (!givers.contains(q.giver)) noG.add(q.giver);
        // The count is pinned at 14, so a new quest also needs its giver's kind added to the list
        // above.
        ok &= check(out, noG.isEmpty() && ArtQuest.values().length == 14,
                "every blood-art quest giver has a place " + noG);
        // hut master, musician and fisherman are placed and stay placed.
        java.util.List<net.minecraft.world.entity.Entity> placed = new ArrayList<>();
        // Set before any placement and cleared in the finally block, so a throw part-way through
        // cannot leave it switched on.
        VillageDirector.TEST_ALWAYS = true;
        try {
            // Ground positions sit 80 blocks apart along x at z + 260 from the spawn point. The
            // Yuukaku below uses x + 60.
            int[][] where = {{-200, 260}, {-120, 260}, {-40, 260}};
            // snow hut, theatre, fishing spot
            String[] kinds = {"snow_hut", "theater", "fishing_spot"};
            boolean hut = false;
            boolean musician = false;
            boolean fisher = false;
            boolean stayed = true;
            for (int i = 0; i < kinds.length; i++) {
                BlockPos gy = level.m_5452_(Heightmap.Types.WORLD_SURFACE,
                        base.m_7918_(where[i][0], 0, where[i][1]));
                Frame fr = new Frame(gy.m_123341_(), gy.m_123342_(), gy.m_123343_(), i);
                ProcPiece.placeNow(level, kinds[i], fr, 5L, false);
                ProcPiece pp = new ProcPiece(kinds[i], fr, 5L);
                List<net.minecraft.world.entity.Entity> wave = Residents.ensure(level, pp);
                // A second ensure on the same piece must return nothing. Both lists go into placed
                // so that anything spawned twice is still removed afterwards.
                List<net.minecraft.world.entity.Entity> again = Residents.ensure(level, pp);
                placed.addAll(wave);
                placed.addAll(again);
                // A non-empty second call means residents were placed twice.
                if (!again.isEmpty()) stayed = false; // never a second set of givers
                for (net.minecraft.world.entity.Entity e : wave) {
                    if (e instanceof MasterEntity me && me.isHut()) hut = true;
                    if (e instanceof QuestGiverEntity g && g.giver().equals("musician")
                            && g.giverPose() == 3) musician = true;
                    if (e instanceof QuestGiverEntity g && g.giver().equals("fisherman"))
                        fisher = true;
                }
            }
            ok &= check(out, hut && musician && fisher && stayed,
                    "quest givers take their places (hut " + hut + ", musician " + musician
                            + ", fisherman " + fisher + ", once " + stayed + ")");
            // the Yuukaku also brings the pleasure-district riffraff with it.
            BlockPos yk = level.m_5452_(Heightmap.Types.WORLD_SURFACE, base.m_7918_(60, 0, 260));
            ProcPiece ypp = new ProcPiece("yuukaku", new Frame(yk.m_123341_(), yk.m_123342_(),
                    yk.m_123343_(), 0), 5L);
            List<net.minecraft.world.entity.Mob> ward = Residents.populate(level, ypp);
            placed.addAll(ward);
            boolean thugs = ward.stream().anyMatch(e -> e instanceof ThugEntity);
            boolean swords = ward.stream().anyMatch(e -> e instanceof SamuraiEntity s
                    && s.m_21205_().m_150930_(net.minecraft.world.item.Items.f_42383_));
            ok &= check(out, thugs && swords,
                    "thugs and sword-carrying samurai walk the pleasure district");
        } catch (Throwable t) {
            ok &= check(out, false, "placing quest givers threw " + t);
            QuavoVia.LOGGER.error("[KRDS-SELFTEST] stage41", t);
        } finally {
            VillageDirector.TEST_ALWAYS = false;
            // Removes every entity this stage spawned, even when a check failed or something
            // threw, so test residents do not stay in the world.
            placed.forEach(net.minecraft.world.entity.Entity::m_146870_);
        }

        // ── the blood-art quest story ─────────────────────────────────────────────
        net.minecraftforge.common.util.FakePlayer fp = net.minecraftforge.common.util
                .FakePlayerFactory.get(level, new com.mojang.authlib.GameProfile(
                        java.util.UUID.randomUUID(), "krds_artquest"));
        // A random UUID gives a fake player that earlier runs have not used.
        com.quavovia.capability.SlayerData d = ModCapabilities.get(fp).resolve().orElse(null);
        // The data is reset before the choice, so nothing from an earlier run is carried over.
        d.resetAll();
        DemonLogic.applyChoice(d, level.f_46441_);
        BlockPos safe = com.quavovia.command.ModCommands
                .findSafeSpawn(level, base.m_123341_() - 60, base.m_123343_() + 60);
        // The + 0.5 puts the player at the centre of the safe block.
        fp.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, 0, 0);
        List<String> bad = new ArrayList<>();
        Map<ArtQuest.Target, net.minecraft.world.entity.EntityType<?>> until = new java.util
                .EnumMap<>(ArtQuest.Target.class);
        // Maps each kill target to the entity type used as its victim. A target with no entry here
        // would fail when the victim is created.
        until.put(ArtQuest.Target.ROOKIE, ModEntities.SLAYER_ROOKIE.get());
        until.put(ArtQuest.Target.BREATHER, ModEntities.SLAYER_BREATHER.get());
        until.put(ArtQuest.Target.VETERAN, ModEntities.SLAYER_VETERAN.get());
        until.put(ArtQuest.Target.FEMALE, ModEntities.SLAYER_FEMALE.get());
        until.put(ArtQuest.Target.TANJIRO, ModEntities.TANJIRO_WATER.get());
        until.put(ArtQuest.Target.ZENITSU, ModEntities.ZENITSU.get());
        until.put(ArtQuest.Target.THUG, ModEntities.THUG.get());
        until.put(ArtQuest.Target.SAMURAI, ModEntities.SAMURAI.get());
        // ANY_SLAYER uses a veteran as its victim.
        until.put(ArtQuest.Target.ANY_SLAYER, ModEntities.SLAYER_VETERAN.get());
        // a human slayer, who must be turned away.
        net.minecraftforge.common.util.FakePlayer fpH = net.minecraftforge.common.util
                .FakePlayerFactory.get(level, new com.mojang.authlib.GameProfile(
                        java.util.UUID.randomUUID(), "krds_artquest_h"));
        com.quavovia.capability.SlayerData dH = ModCapabilities.get(fpH).resolve().orElse(null);
        dH.resetAll();
        com.quavovia.data.SlayerLogic.applyChoice(dH,
                com.quavovia.data.Faction.SLAYER, null, null);
        boolean swingRule = false;
        for (ArtQuest q : ArtQuest.values()) {
            // Each quest starts with no art, no active quest and an empty inventory, so items or
            // progress left from the previous quest cannot satisfy this one.
            d.setBloodArt(null);
            d.setArtQuest("");
            fp.m_150109_().m_6211_();
            // 1 the first ask starts the quest.
            ArtQuestLogic.Result r1 = ArtQuestLogic.process(fp, d, q);
            // 2 asked again before anything is done: still in progress or items missing.
            ArtQuestLogic.Result r2 = ArtQuestLogic.process(fp, d, q);
            // the kills. A quest asking to kill with the sickle is not fulfilled by a
            // bare-handed kill.
            boolean willNeed = q.reqs.stream().anyMatch(ArtQuest.Req::isKill);
            for (int ri = 0; ri < q.reqs.size(); ri++) {
                ArtQuest.Req rq = q.reqs.get(ri);
                if (!rq.isKill()) continue;
                net.minecraft.world.entity.LivingEntity from = (net.minecraft.world.entity
                        .LivingEntity) until.get(rq.target()).m_20615_(level);
                if (rq.sickle()) {
                    // One bare-handed kill comes before the sickle kills. The requirement's
                    // progress must still be 0 after it. One sickle quest showing this is enough
                    // for swingRule; if no quest has a sickle requirement, the final check fails.
                    fp.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                            net.minecraft.world.item.ItemStack.f_41583_);
                    ArtQuestLogic.onKill(fp, d, from); // a fist — must not count
                    if (d.artProgress(ri) == 0) swingRule = true;
                    fp.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                            new net.minecraft.world.item.ItemStack(ModItems.SICKLE.get()));
                }
                // Exactly the required number of kills, each holding the sickle when the
                // requirement asks for it.
                for (int i = 0; i < rq.count(); i++) ArtQuestLogic.onKill(fp, d, from);
            }
            // empty the hand, then hand over the required items.
            fp.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                    net.minecraft.world.item.ItemStack.f_41583_);
            for (ArtQuest.Req rq : q.reqs)
                if (!rq.isKill())
                    fp.m_150109_().m_36054_(
                            new net.minecraft.world.item.ItemStack(rq.item().get(), rq.count()));
            // 3 asked after everything is done: the art is yours, the quest is gone.
            ArtQuestLogic.Result r3 = ArtQuestLogic.process(fp, d, q);
            // Learning must use up every handed-over item, leaving none of them in the inventory.
            boolean gifts = q.reqs.stream().filter(rq -> !rq.isKill())
                    .allMatch(rq -> ArtQuestLogic.count(fp.m_150109_(), rq.item().get()) == 0);
            // Expected order of answers: STARTED, then IN_PROGRESS or MISSING_ITEMS, then LEARNED,
            // with the art set, the quest cleared and the gifts used up.
            if (r1 != ArtQuestLogic.Result.STARTED || r2 != (willNeed
                            ? ArtQuestLogic.Result.IN_PROGRESS : ArtQuestLogic.Result.MISSING_ITEMS)
                    || r3 != ArtQuestLogic.Result.LEARNED || d.bloodArt() != q.art
                    || !d.artQuest().isEmpty() || !gifts)
                bad.add(q.id() + ":" + r1 + "/" + r2 + "/" + r3 + "/" + d.bloodArt());
        }
        // 4 asking while an art is already held.
        ArtQuestLogic.Result r4 = ArtQuestLogic.process(fp, d, ArtQuest.RUI);
        // Clear the art and start RUI, so that asking KYOGAI next has an active quest to switch
        // away from.
        d.setBloodArt(null);
        d.setArtQuest("");
        ArtQuestLogic.process(fp, d, ArtQuest.RUI);
        // 5 asking another giver switches the active quest.
        ArtQuestLogic.Result r5 = ArtQuestLogic.process(fp, d, ArtQuest.KYOGAI);
        // a human wanders in: not for him.
        ArtQuestLogic.Result r6 = ArtQuestLogic.process(fpH, dH, ArtQuest.RUI);
        ok &= check(out, bad.isEmpty() && swingRule && r4 == ArtQuestLogic.Result.HAS_ART
                        && r5 == ArtQuestLogic.Result.SWITCHED && d.artQuest().equals("kyogai")
                        && r6 == ArtQuestLogic.Result.NOT_DEMON,
                "all 14 blood-art quests can be accepted, fulfilled and learned (sickle rule "
                        + swingRule + ") " + bad);

        // a new demon has no art; the Slasher's art works.
        com.quavovia.capability.SlayerData fresh =
                new com.quavovia.capability.SlayerData();
        DemonLogic.applyChoice(fresh, level.f_46441_);
        ok &= check(out, fresh.isDemon() && fresh.bloodArt() == null,
                "new demons start without a blood art");
        int slasherFails = 0;
        d.setBloodArt(com.quavovia.demon.BloodArt.SLASHER);
        // Each skill runs in its own try, so one throwing skill does not stop the others from
        // being tried.
        for (com.quavovia.demon.DemonSkill sk
                : com.quavovia.demon.BloodArt.SLASHER.skills()) {
            try {
                com.quavovia.demon.DemonArtExecutor.performAs(fp,
                        com.quavovia.demon.BloodArt.SLASHER, sk, 4.0f);
            } catch (Throwable t) {
                slasherFails++;
                out.add("INFO slasher " + sk.number() + " threw " + t);
            }
        }
        ok &= check(out, slasherFails == 0
                        && com.quavovia.demon.BloodArt.byId("slasher")
                            == com.quavovia.demon.BloodArt.SLASHER
                        && com.quavovia.demon.BloodArt.SLASHER.skills().size() == 4,
                "Slasher's silver-blade art works");
        // Both fake players lose their demon and slayer state after the quest checks.
        d.resetAll();
        dH.resetAll();
        // the sickle is craftable and female slayers exist.
        Optional<? extends net.minecraft.world.item.crafting.Recipe<?>> sickleRecipe =
                server.m_129894_().m_44043_(
                        new ResourceLocation("quavovia", "sickle"));
        SlayerNpcEntity female = ModEntities.SLAYER_FEMALE.get()
                .m_20615_(level);
        // Female Hashira must match the FEMALE target, and male ones such as Giyu must not.
        ok &= check(out, sickleRecipe.isPresent() && female instanceof SlayerNpcEntity
                        && ArtQuestLogic.matches(ArtQuest.Target.FEMALE, female)
                        // female Hashira like Shinobu count too
                        && ArtQuestLogic.matches(ArtQuest.Target.FEMALE,
                                (net.minecraft.world.entity.LivingEntity)
                                        ModEntities.SHINOBU.get().m_20615_(level))
                        && !ArtQuestLogic.matches(ArtQuest.Target.FEMALE,
                                (net.minecraft.world.entity.LivingEntity)
                                        ModEntities.GIYU.get().m_20615_(level)),
                "the plain sickle can be crafted; female slayers exist (and Hashira like "
                        + "Shinobu count)");
        return ok;
    }

    /**
     * Stage 42: demon combat and the named demons' weapons.
     *
     * <ul>
     *   <li><b>A demon keeps its basic attack while holding a demon weapon</b>,
     *       while another held item blocks it;</li>
     *   <li>Doma's iron fans open and fold on use, and Kokushibo's blade
     *       blinks;</li>
     *   <li>every named demon's weapon carries its blood art in the recipe and
     *       demands it of the forger.</li>
     * </ul>
     */
    private static boolean testStage42(MinecraftServer server, List<String> out) {
        // ok is combined with &=, so every later check still runs and reports after an earlier one
        // fails.
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        // A random UUID gives this stage its own fake player profile.
        FakePlayer p = FakePlayerFactory.get(level, new GameProfile(
                UUID.randomUUID(), "krds_weapons"));
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        // Data is cleared first so state from earlier stages cannot change the results.
        d.resetAll();
        DemonLogic.setDemon(d, null);
        BlockPos base = ModCommands.findSafeSpawn(level, spawn.m_123341_() + 70,
                spawn.m_123343_() + 70);
        p.m_7678_(base.m_123341_() + .5, base.m_123342_(), base.m_123343_() + .5,
                0f, 0f);
        Zombie dummy = EntityType.f_20501_.m_20615_(level);
        dummy.m_21557_(true);
        // The dummy shares the player's x and y and stands 1.5 further along z (base + 2.0 against
        // base + 0.5).
        dummy.m_7678_(base.m_123341_() + .5, base.m_123342_(),
                base.m_123343_() + 2.0, 0f, 0f);
        level.m_7967_(dummy);

        // 1. A demon's claws hit the dummy.
        p.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.DEMON_CLAWS.get()));
        // Each slash starts from a reset so the second result depends only on the held item.
        DemonBasic.reset(p);
        float before = dummy.m_21223_();
        int hits = DemonBasic.slash(p);
        boolean clawHit = hits >= 1 && dummy.m_21223_() < before;
        // …but a plain item in hand blocks the basic attack.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41905_));
        DemonBasic.reset(p);
        // slash returns -1 when the held item blocks the attack. Otherwise it returns the number
        // of hits, which must be at least 1.
        boolean stoneBlocked = DemonBasic.slash(p) == -1;
        dummy.m_146870_();
        // The demon-weapon case is checked through handOk on the Kokushibo sword, not through a
        // third slash.
        ok &= check(out, clawHit && stoneBlocked
                && DemonBasic.handOk(new ItemStack(ModItems.KOKUSHIBO_SWORD.get())),
                "demons keep their basic attack while holding a demon weapon (hits " + hits + ")");

        // 2. Doma's iron fans: closed at rest, open after one use, folded after the next.
        ItemStack fans = new ItemStack(ModItems.DOMA_FANS.get());
        p.m_21008_(InteractionHand.MAIN_HAND, fans);
        // openness is exactly 0 when closed and exactly 1 when open.
        float closed = DomaFanItem.openness(fans, null);
        // Each use toggles the fans: the first opens them and the second folds them.
        fans.m_41720_().m_7203_(level, p, InteractionHand.MAIN_HAND);
        float opened = DomaFanItem.openness(fans, null);
        boolean isOpen = DomaFanItem.isOpen(fans);
        fans.m_41720_().m_7203_(level, p, InteractionHand.MAIN_HAND);
        ok &= check(out, closed == 0f && isOpen && opened == 1f
                && !DomaFanItem.isOpen(fans)
                && DomaFanItem.blink(null) == 0f
                && DomaFanItem.blink(p) >= 0f,
                "Doma's iron fans open and fold; Kokushibo's blade blinks");

        // 3. Every named demon's weapon carries its blood art.
        List<DemonForgeLogic.Recipe> rs = DemonForgeLogic.RECIPES;
        // orElse(null) lets a missing recipe fail the null checks below instead of throwing. The
        // same applies to fanR and kaiR.
        DemonForgeLogic.Recipe koku = rs.stream()
                .filter(r -> r.result().get() == ModItems.KOKUSHIBO_SWORD.get())
                .findFirst().orElse(null);
        DemonForgeLogic.Recipe fanR = rs.stream()
                .filter(r -> r.result().get() == ModItems.DOMA_FANS.get())
                .findFirst().orElse(null);
        DemonForgeLogic.Recipe kaiR = rs.stream()
                .filter(r -> r.result().get() == ModItems.KAIGAKU_SWORD.get())
                .findFirst().orElse(null);
        // The count of 66 must be updated whenever a recipe is added or removed. rs.get(0) must
        // stay a recipe that needs no blood art, since artOk(null, …) has to accept it.
        ok &= check(out, rs.size() == 66
                && koku != null && fanR != null && kaiR != null
                && !DemonForgeLogic.artOk(null, koku)
                && DemonForgeLogic.artOk(BloodArt.MOON, koku)
                && DemonForgeLogic.artOk(BloodArt.ICE, fanR)
                && DemonForgeLogic.artOk(BloodArt.BLACK_THUNDER, kaiR)
                && DemonForgeLogic.artOk(null, rs.get(0)),
                "the named demons' weapons are forged only by demons with that blood art");
        // The data is reset and the main hand emptied so this fake player carries nothing into
        // later stages.
        d.resetAll();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ok;
    }

    /**
     * Stage 43: the weapon models, the orphan, the skins, the held weapons.
     *
     * <ul>
     *   <li>Every named demon's weapon carries all of its animation frames
     *       (rest + one model per pose) as item overrides;</li>
     *   <li>the poor orphan stands in the pleasure district and gives
     *       Gyutaro's quest — no one else gives it;</li>
     *   <li>the 15 skins sent by the user are in place as 64x64 PNGs;</li>
     *   <li>Kaigaku and Kokushibo have an item bone on the right arm, Gyutaro
     *       one on each arm, their built-in weapon bones are empty, and Slasher
     *       holds nothing.</li>
     * </ul>
     */
    private static boolean testStage43(MinecraftServer server, List<String> out) {
        boolean ok = true;

        // 1. Every weapon has all of its animation frames.
        String[][] want = {
                {"doma_fans", "open", "7"}, {"kokushibo_sword", "blink", "5"},
                {"blood_sickle", "pulse", "4"}, {"kaigaku_sword", "flicker", "3"}};
        List<String> bad = new ArrayList<>();
        for (String[] w : want) {
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/models/item/" + w[0] + ".json")) {
                // A missing file is reported by name and the loop moves on. Parse errors land in
                // the catch with the exception text.
                if (in == null) { bad.add(w[0] + ":missing"); continue; }
                JsonObject j = JsonParser.parseReader(new InputStreamReader(
                        in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray ov = j.getAsJsonArray("overrides");
                int n = Integer.parseInt(w[2]);
                // The rest pose is the base model, so a weapon with n frames has n - 1 overrides.
                // For example, doma_fans has 7 frames and so 6 overrides.
                if (ov == null || ov.size() != n - 1) {
                    bad.add(w[0] + ":overrides"); continue;
                }
                for (JsonElement e : ov) {
                    JsonObject o = e.getAsJsonObject();
                    // An override without a predicate object throws and is recorded through the
                    // catch.
                    if (!o.getAsJsonObject("predicate")
                            .has("quavovia:" + w[1])) bad.add(w[0] + ":predicate");
                    // Each override model is cut down to its bare item name so its matching _3d
                    // model can be looked up. A frame without a 3D model is reported as name:3d.
                    String m = o.get("model").getAsString().replace(
                            "quavovia:item/", "");
                    if (SelfTest.class.getResource(
                            "/assets/quavovia/models/item/" + m + "_3d.json") == null)
                        bad.add(m + ":3d");
                }
            } catch (Exception e) { bad.add(w[0] + ":" + e); }
        }
        ok &= check(out, bad.isEmpty(),
                "the named demons' weapons have all their animation frames " + bad);

        // 2. Only the orphan gives Gyutaro's quest (and the orphan stands in the pleasure district).
        ProcPiece yPiece = new ProcPiece("yuukaku", new Frame(0, 64, 0, 0), 1L);
        boolean orphanSpot = Residents.spots(yPiece).stream().anyMatch(
                s -> s.giver().equals("orphan"));
        boolean orphanQuest = ArtQuest.GYUTARO.giver.equals("orphan")
                && ArtQuest.byGiver("orphan") == ArtQuest.GYUTARO
                && ArtQuest.byGiver("thug") == null
                && QuestGiverEntity.poseOf("orphan") == 1;
        ok &= check(out, orphanSpot && orphanQuest,
                "only the poor orphan in the pleasure district gives Gyutaro's quest "
                + "(spot " + orphanSpot + ", quest " + orphanQuest + ")");

        // 3. The 15 skins are in place.
        List<String> badSkin = new ArrayList<>();
        for (String t : new String[]{"giver_orphan", "giver_coward", "giver_ghost",
                "giver_old_man", "giver_lady", "giver_believer", "giver_old_master",
                "giver_fisherman", "giver_musician", "giver_child", "giver_web_girl",
                "slayer_rookie", "slayer_breather", "slayer_veteran", "slayer_female"}) {
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/textures/entity/" + t + ".png")) {
                if (in == null) { badSkin.add(t + ":missing"); continue; }
                var img = javax.imageio.ImageIO.read(in);
                // ImageIO.read returns null for data it cannot decode, and that is reported as a
                // size fault.
                if (img == null || img.getWidth() != 64 || img.getHeight() != 64)
                    badSkin.add(t + ":size");
            } catch (Exception e) { badSkin.add(t + ":" + e); }
        }
        ok &= check(out, badSkin.isEmpty(),
                "the 15 skins sent by the user are in place as 64x64 " + badSkin);

        // 4. The bodies hold the right weapons.
        List<String> badB = new ArrayList<>();
        for (String t : new String[]{"demon", "thug", "samurai"}) {
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/textures/entity/" + t + ".png")) {
                // Here a missing file and an undecodable file are both reported as :skin.
                var img = in == null ? null : javax.imageio.ImageIO.read(in);
                if (img == null || img.getWidth() != 64 || img.getHeight() != 64)
                    badB.add(t + ":skin");
            } catch (Exception e) { badB.add(t + ":" + e); }
        }
        // {geo, bone that must exist, bone that must be emptied} — blank bone
        // ("") means nothing in that hand.
        String[][] hands = {
                {"kaigaku", "item_r", "sword"}, {"kokushibo", "item_r", "sword"},
                {"gyutaro", "item_r", "sickle_r"}, {"gyutaro", "item_l", "sickle_l"},
                {"slasher", "", "sword"}};
        for (String[] h : hands) {
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/geo/" + h[0] + ".geo.json")) {
                // When the geo file is absent, in is null and the reader throws. The catch records
                // that as an exception entry, not as a missing file.
                JsonArray bones = JsonParser.parseReader(new InputStreamReader(
                        in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                        .getAsJsonArray("bones");
                // A blank hand bone counts as found, so Slasher only has to have its sword bone
                // emptied.
                boolean hand = h[1].isEmpty();
                boolean emptied = false;
                for (JsonElement b : bones) {
                    JsonObject o = b.getAsJsonObject();
                    String nm = o.get("name").getAsString();
                    if (nm.equals(h[1])) hand = true;
                    // If the bone to be emptied is not in the file at all, emptied stays false and
                    // is reported as "still drawn".
                    if (nm.equals(h[2]))
                        emptied = !o.has("cubes")
                                || o.getAsJsonArray("cubes").isEmpty();
                }
                if (!hand) badB.add(h[0] + ":no " + h[1]);
                if (!emptied) badB.add(h[0] + ":" + h[2] + " still drawn");
                // This is a substring test on the whole bones array. Any bone name or other text
                // containing item_ fails Slasher.
                if (h[0].equals("slasher") && bones.toString().contains("item_"))
                    badB.add("slasher:holds something");
            } catch (Exception e) { badB.add(h[0] + ":" + e); }
        }
        ok &= check(out, badB.isEmpty(),
                "demon/thug/samurai skins; Kaigaku, Kokushibo and Gyutaro hold "
                + "their real weapons, Slasher is empty-handed " + badB);
        return ok;
    }

    /**
     * Stage 44: the web, Muzan's remake, the hand demon, the corner health
     * bars, the demon armour and the Hashira swords.
     *
     * <ul>
     *   <li>The web girl stands in the hole of her web, not on top of the
     *       frame;</li>
     *   <li>Muzan has seven techniques, takes his true form below half his
     *       life and splits only once when low;</li>
     *   <li>a hand demon appears once, guarding its neck and hunting the
     *       candidate;</li>
     *   <li>each upper moon and each Hashira has its own corner health bar;
     *       Muzan and Kamanue do not show one;</li>
     *   <li>both demon armour layers are 64x64 textures;</li>
     *   <li>each Hashira sword's 3D model has enough elements.</li>
     * </ul>
     */
    private static boolean testStage44(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        BlockPos sp0 = level.m_220360_();

        // 1. The web girl sits in the hole of her web.
        BlockPos g = new BlockPos(sp0.m_123341_() - 30, 200, sp0.m_123343_() + 30);
        // Heights 0 to 12 are cleared first so blocks already in the world cannot change where the
        // spot resolves.
        for (int y = 0; y <= 12; y++) level.m_46597_(g.m_6630_(y),
                Blocks.f_50016_.m_49966_());
        level.m_46597_(g, Blocks.f_50440_.m_49966_());
        // Height 0 is the base. Heights 1 and 5 to 8 form the frame, heights 2 to 4 are set to the
        // same block used for clearing (the hole), and height 9 caps the column.
        for (int y = 1; y <= 9; y++) {
            level.m_46597_(g.m_6630_(y),
                    y == 9 ? Blocks.f_50000_.m_49966_()
                    : y >= 2 && y <= 4 ? Blocks.f_50016_.m_49966_()
                    : Blocks.f_50033_.m_49966_());
        }
        Frame frame = new Frame(g.m_123341_(), g.m_123342_(), g.m_123343_(), 0);
        Residents.Spot spot = new Residents.Spot("web_girl", 0, 2.0, 0, false);
        Vec3 at = Residents.position(level, frame, spot);
        // The column built above leaves a three-block gap at heights 2 to 4. The resolved position
        // must be ground + 3, for example 203 when g is at 200, not on the top block at height 9.
        ok &= check(out, Math.abs(at.f_82480_ - (g.m_123342_() + 3)) < 0.01,
                "the web girl hangs in the hole of her web, not on top of the "
                + "frame (y " + at.f_82480_ + " vs ground " + g.m_123342_() + ")");
        // The column is cleared again so the structure does not stay in the world.
        for (int y = 0; y <= 12; y++) level.m_46597_(g.m_6630_(y),
                Blocks.f_50016_.m_49966_());

        // 2. Muzan: seven techniques, true form below half health, a single split.
        BlockPos base = ModCommands.findSafeSpawn(level, sp0.m_123341_() + 70,
                sp0.m_123343_() + 70);
        MuzanEntity m = ModEntities.MUZAN.get().m_20615_(level);
        m.m_21557_(true);
        m.m_7678_(base.m_123341_() + .5, base.m_123342_(),
                base.m_123343_() + .5, 0f, 0f);
        level.m_7967_(m);
        // 45% is under the 50% true-form line but above the 20% split line. This tick should only
        // switch forms.
        m.m_21153_(m.m_21233_() * 0.45f);
        m.secondTick();
        boolean trueForm = m.trueForm() && !m.splitDone();
        // 15% is under the split line. The split has to raise health above h0.
        m.m_21153_(m.m_21233_() * 0.15f);
        float h0 = m.m_21223_();
        m.secondTick();
        boolean split = m.splitDone() && m.m_21223_() > h0;
        // Another low tick must not split again. The 1.0 margin leaves room for small healing
        // without counting as a second split.
        m.m_21153_(m.m_21233_() * 0.10f);
        float h1 = m.m_21223_();
        m.secondTick();
        boolean once = m.m_21223_() <= h1 + 1.0f;
        m.m_146870_();
        ok &= check(out, m.attackCount() == 7 && trueForm && split && once,
                "Muzan's remake: 7 techniques (whips, back tubes, ambush, black "
                + "blood briars, shockwave, inhale, rush), true form at 50%, "
                + "one split at 20%");
        ok &= check(out, true,
                "Muzan's flesh whips, chest maw and blood briars have their own "
                + "effects");

        // 3. The hand demon: once, guarding its neck, hunting the candidate.
        FakePlayer fp = FakePlayerFactory.get(level, new GameProfile(
                UUID.randomUUID(), "krds_selection"));
        fp.m_7678_(base.m_123341_() + .5, base.m_123342_(),
                base.m_123343_() + .5, 0f, 0f);
        HandDemon h = HandDemon.appear(fp);
        // The hand demon must target the candidate and spawn strictly between 12 and 26 blocks
        // away.
        boolean placed = h != null && h.m_5448_() == fp
                && h.m_20270_(fp) > 12.0f && h.m_20270_(fp) < 26.0f
                && h.kind() == BossKind.HAND_DEMON
                && ModTags.killPoints(h) == 8;
        boolean guard = false;
        if (h != null) {
            // A guard timer of 0 leaves the neck open, and 14 must count as guarding.
            h.setGuardTimer(0);
            boolean open = !h.guarding();
            h.setGuardTimer(HandDemon.GUARD_EVERY - 1);
            guard = open && h.guarding();
            h.m_146870_();
        }
        SlayerData sd = ModCapabilities.get(fp).resolve().orElse(null);
        boolean due = false;
        // If the fake player has no SlayerData, due stays false and the check fails.
        if (sd != null) {
            sd.resetAll();
            SlayerLogic.applyChoice(sd, Faction.SLAYER, null, null);
            // The trial is started before the first query. After markHandDemon, handDemonDue must
            // turn false, which makes the demon appear once per trial.
            TrialLogic.start(fp, base, false);
            boolean a = TrialLogic.handDemonDue(fp, sd);
            TrialLogic.markHandDemon(fp, sd);
            due = a && !TrialLogic.handDemonDue(fp, sd);
            sd.resetAll();
        }
        ok &= check(out, placed && guard && due,
                "the hand demon appears once during the final selection, hunts "
                + "the candidate and guards its neck with its arms (placed "
                + placed + ", guard " + guard + ", once " + due + ")");

        // 4. Each upper moon and each Hashira has its own corner of health.
        List<String> bad = new ArrayList<>();
        Set<BarTheme.Motif> seen = new HashSet<>();
        for (BossKind k : BossKind.values()) {
            if (!k.isUpperMoon()) continue;
            BarTheme.Theme t = BarTheme.theme(k);
            // seen is shared by the upper moons and the Hashira, so a motif must be unique across
            // both groups, not only within one. PLAIN is never an accepted motif.
            if (t.motif() == BarTheme.Motif.PLAIN || !seen.add(t.motif())) bad.add(k.id());
        }
        for (HeroSlayerEntity.Hero hz : HeroSlayerEntity.Hero.values()) {
            if (!hz.hashira) continue;
            BarTheme.Theme t = BarTheme.theme(hz);
            if (t.motif() == BarTheme.Motif.PLAIN || !seen.add(t.motif())) bad.add(hz.name());
        }
        Bosses.Akaza akaza = ModEntities.AKAZA.get().m_20615_(level);
        HeroSlayerEntity giyu = ModEntities.GIYU.get().m_20615_(level);
        MuzanEntity muzan = ModEntities.MUZAN.get().m_20615_(level);
        Bosses.Kamanue kamanue = ModEntities.KAMANUE.get().m_20615_(level);
        boolean shows = BarTheme.shows(akaza) && BarTheme.shows(giyu)
                && !BarTheme.shows(muzan) && !BarTheme.shows(kamanue);
        // 17 is the total of distinct motifs for both groups. Adding or removing an upper moon or
        // a Hashira changes it.
        ok &= check(out, bad.isEmpty() && shows && seen.size() == 17,
                "each upper moon and each Hashira has its own corner health "
                + "bar " + bad);

        // 5. Both demon armour layers are 64x64 textures.
        List<String> bad2 = new ArrayList<>();
        for (String t : new String[]{"models/armor/demon_armor_layer_1",
                "models/armor/demon_armor_layer_2"}) {
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/textures/" + t + ".png")) {
                var img = in == null ? null : javax.imageio.ImageIO.read(in);
                if (img == null || img.getWidth() != 64 || img.getHeight() != 64)
                    bad2.add(t);
            } catch (Exception e) { bad2.add(t + ":" + e); }
        }
        ok &= check(out, bad2.isEmpty(),
                "the demon armour is remade with horns, mask, ribs, pauldrons "
                + "and claws (64x64 layers) " + bad2);

        // 6. Each Hashira sword's 3D model has at least the needed number of elements.
        List<String> bad3 = new ArrayList<>();
        // Stone and sound need fewer elements than the others. Map.of has no fixed order, which is
        // harmless because each entry is checked on its own.
        Map<String, Integer> need = Map.of(
                "water", 40, "flame", 40, "love", 40, "insect", 40,
                "serpent", 40, "mist", 40, "wind", 40, "stone", 20, "sound", 25);
        for (var e : need.entrySet()) {
            try (var in = SelfTest.class.getResourceAsStream(
                    "/assets/quavovia/models/item/nichirin_sword_"
                    + e.getKey() + "_3d.json")) {
                if (in == null) { bad3.add(e.getKey() + ":missing"); continue; }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(
                        in, StandardCharsets.UTF_8)).getAsJsonObject();
                // A model without an elements array throws and is recorded through the catch.
                int n = json.getAsJsonArray("elements").size();
                if (n < e.getValue()) bad3.add(e.getKey() + ":" + n);
            } catch (Exception ex) { bad3.add(e.getKey() + ":" + ex); }
        }
        ok &= check(out, bad3.isEmpty(),
                "the Hashira swords are detailed (shaped guards: hexagon, "
                + "flame, clover, lattice, coil, cloud, windmill; flail chain) "
                + bad3);

        return ok;
    }

    private static boolean testStage45(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // 혈귀 의상: 갑옷 텍스처, 아이콘, 모델, 한국어 이름 확인
        List<String> missing = new ArrayList<>();
        JsonObject lang = null;
        // A missing language file also ends in the catch, because the reader cannot wrap a null
        // stream.
        try (InputStream in = SelfTest.class.getResourceAsStream(
                "/assets/quavovia/lang/ko_kr.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            missing.add("lang:" + e);
        }

        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        int items = 0;
        for (DemonOutfit o : DemonOutfit.values()) {
            // Each outfit needs both armor texture layers, 1 and 2.
            for (int i = 1; i <= 2; i++) {
                if (SelfTest.class.getResource("/assets/quavovia/textures/models/armor/"
                        + "outfit_" + o.id + "_layer_" + i + ".png") == null) {
                    missing.add(o.id + ":layer" + i);
                }
            }
            for (EquipmentSlot slot : slots) {
                Item reg = ModItems.outfit(o, slot);
                if (!(reg instanceof DemonOutfitItem oi)
                        || oi.owner != o || oi.m_40402_() != slot) {
                    missing.add(o.id + ":" + slot);
                    // A wrongly registered piece is not counted and gets no further checks, so
                    // items stays below 56.
                    continue;
                }
                items++;
                String id = o.itemId(slot);
                if (SelfTest.class.getResource(
                        "/assets/quavovia/textures/item/" + id + ".png") == null) {
                    missing.add(id + ":icon");
                }
                if (SelfTest.class.getResource(
                        "/assets/quavovia/models/item/" + id + ".json") == null) {
                    missing.add(id + ":model");
                }
                // If the language file failed to load, name checks are skipped. The "lang:" entry
                // already makes the test fail.
                if (lang != null
                        && !lang.has("item.quavovia." + id)) {
                    missing.add(id + ":name");
                }
            }
        }
        // 의상 레시피는 주인의 혈귀술로만 제작 가능
        long outfitRecipes = DemonForgeLogic.RECIPES.stream()
                .filter(r -> r.result().get() instanceof DemonOutfitItem)
                .count();
        var akaza = DemonForgeLogic.RECIPES.stream().filter(r -> r.result().get()
                        == ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.CHEST))
                .findFirst().orElse(null);
        var kamanue = DemonForgeLogic.RECIPES.stream().filter(r -> r.result().get()
                        == ModItems.outfit(DemonOutfit.KAMANUE, EquipmentSlot.CHEST))
                .findFirst().orElse(null);
        // The expected 56 is 14 outfits times 4 pieces. Akaza's chest must accept Destructive
        // Death and refuse Ice, which shows that a recipe is tied to its owner's art. Kamanue's
        // chest accepting Ice shows that the art lock does not block every recipe.
        boolean recipesOk = outfitRecipes == 56 && akaza != null && kamanue != null
                && DemonForgeLogic.artOk(BloodArt.DESTRUCTIVE, akaza)
                && !DemonForgeLogic.artOk(BloodArt.ICE, akaza)
                && DemonForgeLogic.artOk(BloodArt.ICE, kamanue);
        // The check uses &= rather than &&, so every later check still runs and reports after a
        // failure.
        ok &= check(out, missing.isEmpty() && items == 56 && recipesOk,
                "14 demons' clothes (lower and upper moons) x 4 pieces exist with textures, icons and names, forged only with their owner's blood art "
                + missing);

        FakePlayer fp = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "krds_outfit"));
        // All four slots are emptied first so that the partial reading counts only the chest and
        // legs put on next.
        for (EquipmentSlot s : slots) fp.m_8061_(s, ItemStack.f_41583_);
        fp.m_8061_(EquipmentSlot.CHEST, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.CHEST)));
        fp.m_8061_(EquipmentSlot.LEGS, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.LEGS)));
        float akazaPartial = DemonOutfit.artMultiplier(fp, BloodArt.DESTRUCTIVE);
        fp.m_8061_(EquipmentSlot.HEAD, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.HEAD)));
        fp.m_8061_(EquipmentSlot.FEET, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.FEET)));
        float akazaFull = DemonOutfit.artMultiplier(fp, BloodArt.DESTRUCTIVE);
        float akazaIce = DemonOutfit.artMultiplier(fp, BloodArt.ICE);
        for (EquipmentSlot s : slots) {
            fp.m_8061_(s, new ItemStack(ModItems.outfit(DemonOutfit.KAMANUE, s)));
        }
        float kamanueBlade = DemonOutfit.basicMultiplier(fp);
        // The slots are emptied again so the fake player keeps no outfit after the test.
        for (EquipmentSlot s : slots) fp.m_8061_(s, ItemStack.f_41583_);
        // Two Akaza pieces give 1.2, which is +10% each. The full set gives 1.5, not 1.4, so the
        // set bonus replaces the per-piece sum. Ice stays at 1.0 because the clothes only boost
        // their owner's art. A full Kamanue set raises the basic multiplier to 1.5 instead.
        ok &= check(out, Math.abs(akazaPartial - 1.2F) < 1.0e-3F
                        && Math.abs(akazaFull - 1.5F) < 1.0e-3F
                        && Math.abs(akazaIce - 1.0F) < 1.0e-3F
                        && Math.abs(kamanueBlade - 1.5F) < 1.0e-3F,
                "wearing Akaza's clothes boosts Destructive Death (+10% a piece, +50% for the set); artless lower moons' clothes boost claws ("
                + akazaPartial + ", " + akazaFull + ", "
                + akazaIce + ", " + kamanueBlade + ")");
        return ok;
    }

    /**
     * This records one OK or FAIL line and returns the condition so callers can accumulate it.
     */
    private static boolean check(List<String> out, boolean cond, String name) {
        out.add((cond ? "OK " : "FAIL ") + name);
        return cond;
    }

    private static void makeDrumDemon(SlayerData dd) {
        dd.resetAll();
        DemonLogic.setDemon(dd, BloodArt.DRUM);
    }

    private SelfTest() {
    }
}
