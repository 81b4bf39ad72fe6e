package com.quavovia.debug;

import com.quavovia.ModConfig;
import com.quavovia.boss.DeathFx;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Faction;
import com.quavovia.data.SlayerLogic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonRank;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.event.CombatEvents;
import com.quavovia.event.SpawnControl;
import com.quavovia.item.HumanBloodItem;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModEnchantments;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

public final class SelfTest {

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

}
