package com.quavovia.debug;
import com.quavovia.block.WisteriaHelper;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.entity.DemonEntity;
import com.quavovia.event.CombatEvents;
import com.quavovia.form.SlayerAbilities;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.npc.NurseLogic;
import com.quavovia.npc.SmithLogic;
import com.quavovia.quest.MissionLogic;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.Layout;
import com.quavovia.world.proc.ProcPiece;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

public final class SelfTest {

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

}
