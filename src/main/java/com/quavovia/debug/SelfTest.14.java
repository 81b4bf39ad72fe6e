package com.quavovia.debug;

import com.quavovia.ModConfig;
import com.quavovia.boss.BossDirector;
import com.quavovia.boss.BossEntity;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.Bosses;
import com.quavovia.boss.CastleProgress;
import com.quavovia.boss.CastleRooms;
import com.quavovia.boss.MoreBosses;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.InfinityMaze;
import com.quavovia.entity.DemonEntity;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.form.FormScheduler;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.quest.MissionLogic;
import com.quavovia.quest.StructureProgress;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.world.proc.DrumMansion;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.Layout;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.SpiderMountain;
import com.quavovia.world.proc.VillageDirector;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Self-checks that run the real code paths against the live server.
 */
public final class SelfTest {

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
            MoreBosses.SpiderSon son = (MoreBosses.SpiderSon) ModEntities.SPIDER_SON.get().m_20615_(level);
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
        net.minecraft.world.entity.monster.Zombie zz = (net.minecraft.world.entity.monster.Zombie)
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
        Bosses.Enmu enmu = (Bosses.Enmu) ModEntities.ENMU.get().m_20615_(level);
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

}
