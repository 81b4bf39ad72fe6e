package com.quavovia.debug;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavovia.boss.BossArts;
import com.quavovia.boss.BossEntity;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.Bosses;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.SlayerLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.item.HaoriLogic;
import com.quavovia.item.HaoriUniformItem;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.npc.YokoTravel;
import com.quavovia.npc.YoriichiEntity;
import com.quavovia.quest.QuestLogic;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.Layout;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.ProcStructure;
import com.quavovia.world.proc.TrainingGround;
import com.quavovia.world.proc.VillageDirector;
import com.mojang.authlib.GameProfile;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class SelfTest {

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
        ModCapabilities.get(hp).ifPresent(d -> _lambda$testStage40$88(d));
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
}
