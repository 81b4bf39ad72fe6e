package com.quavovia.debug;
import com.quavovia.ModConfig;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.event.CombatEvents;
import com.quavovia.npc.PromotionLogic;
import com.quavovia.npc.UbuyashikiEntity;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModEntities;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.Layout;
import com.quavovia.world.proc.ProcPiece;
import com.quavovia.world.proc.ProcSpawns;
import com.quavovia.world.proc.TrainingGround;
import com.quavovia.world.proc.UbuyashikiMansion;
import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

/**
 * Stage test run against a live server. Each check appends its result to out, and the method
 * returns true only if every check passed.
 */
public final class SelfTest {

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

}
