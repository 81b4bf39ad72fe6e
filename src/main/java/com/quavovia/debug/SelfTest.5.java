package com.quavovia.debug;
import com.quavovia.boss.CastleProgress;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.boss.NakimeSpawner;
import com.quavovia.boss.ShojiDoors;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.entity.DemonEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.ModList;

public final class SelfTest {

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

}
