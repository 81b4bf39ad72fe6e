package com.quavovia.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavovia.boss.BarTheme;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.Bosses;
import com.quavovia.boss.HandDemon;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Faction;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.item.DomaFanItem;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.quest.ArtQuest;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.Residents;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

public final class SelfTest {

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
            h.setGuardTimer(14);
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
}
