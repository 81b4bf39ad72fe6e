package com.quavovia.debug;
import com.quavovia.QuavoVia;
import com.quavovia.ModConfig;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.data.Breathing;
import com.quavovia.demon.DemonLogic;
import com.quavovia.item.ClothingItem;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.npc.SamuraiEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.npc.ThugEntity;
import com.quavovia.quest.ArtQuest;
import com.quavovia.quest.ArtQuestLogic;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.Layout;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.ProcSpawns;
import com.quavovia.world.proc.ProcStructure;
import com.quavovia.world.proc.Residents;
import com.quavovia.world.proc.SpiderMountain;
import com.quavovia.world.proc.TrainingGround;
import com.quavovia.world.proc.VillageDirector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class SelfTest {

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
        SlayerNpcEntity female = (SlayerNpcEntity) ModEntities.SLAYER_FEMALE.get()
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
}
