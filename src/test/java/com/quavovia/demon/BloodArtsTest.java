package com.quavovia.demon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ModKeys;
import com.quavovia.entity.CrystalChildEntity;
import com.quavovia.entity.DemonEntity;
import com.quavovia.entity.ShadowWolfEntity;
import com.quavovia.item.DemonOutfit;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** C1: the blood arts, R cycles and Z casts through DemonArtExecutor.use. */
class BloodArtsTest {

    /** A fresh demon (respawned if dead) of the art (null: none) with the kill points, in survival at night at the overworld spawn facing +Z, hands and armour empty. */
    static ServerPlayer demon(String art, int points) {
        ServerPlayer p = StandInLauncher.player().m_6084_() ? StandInLauncher.player() : StandInLauncher.respawn();
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine(art == null ? "/krds demon" : "/krds demon " + art);
        if (points > 0) StandInLauncher.runLine("/krds feed " + points);
        StandInLauncher.openScreen(null);
        ServerLevel overworld = StandInLauncher.server().m_129783_();
        BlockPos spawn = overworld.m_220360_();
        p.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        overworld.m_6443_(Entity.class, new AABB(spawn).m_82400_(40), e -> !(e instanceof Player)).forEach(Entity::m_146870_);
        for (EquipmentSlot slot : EquipmentSlot.values()) p.m_8061_(slot, ItemStack.f_41583_);
        p.m_143403_(GameType.SURVIVAL);
        p.m_21219_();
        p.m_20095_();
        p.m_21153_(p.m_21233_());
        StandInLauncher.tick(1);
        StandInLauncher.told();
        return p;
    }

    /** Leaves the player in the overworld, whatever a test here left, for the tests that follow. */
    @AfterAll
    static void home() {
        demon(null, 0);
    }

    static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** A zombie standing the distance in front of the player (negative: behind). */
    static Zombie target(double ahead) {
        ServerPlayer p = StandInLauncher.player();
        Zombie z = EntityType.f_20501_.m_20615_(p.m_284548_());
        z.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + ahead, 180f, 0f);
        p.m_284548_().m_7967_(z);
        return z;
    }

    /** Becomes a demon of the art, presses R to the skill index and Z at a zombie; checks the blood cost and cooldown. */
    static Zombie cast(String art, int points, int index, double ahead) {
        demon(art, points);
        Zombie z = target(ahead);
        for (int i = 0; i < index; i++) StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        SlayerData d = data();
        assertEquals(index, d.selectedForm());
        DemonSkill s = d.bloodArt().skill(index);
        float blood = d.breath();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertEquals(blood - s.cost(), d.breath(), 0.5f);
        assertEquals(StandInLauncher.player().m_9236_().m_46467_() + s.cooldown(), d.formCooldown(index));
        return z;
    }

    static boolean hurt(Zombie z) {
        return z.m_21223_() < z.m_21233_();
    }

    /** C1 thread: Cutting Thread Rotation (skill 3) cuts the target in front and slows it. */
    @Test
    void thread() {
        Zombie z = cast("thread", 30, 2, 3);
        assertTrue(hurt(z));
        assertTrue(z.m_21023_(MobEffects.f_19597_));
    }

    /** C1 sleep: the whisper cone puts the target to sleep (blind, slowed). */
    @Test
    void sleep() {
        Zombie z = cast("sleep", 0, 0, 4);
        assertTrue(hurt(z));
        assertTrue(z.m_21023_(MobEffects.f_19610_));
        assertEquals(6, z.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    /** C1 obi: Eightfold binds the target in front (Slowness IV). */
    @Test
    void obi() {
        Zombie z = cast("obi", 0, 0, 3);
        assertTrue(hurt(z));
        assertEquals(3, z.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    /** C1 blood sickle: Flying Sickles poison the target in front. */
    @Test
    void bloodSickle() {
        Zombie z = cast("blood_sickle", 0, 0, 4);
        assertTrue(hurt(z));
        assertTrue(z.m_21023_(MobEffects.f_19614_));
    }

    /** C1 pot: Needle Fish Kill strikes the target in front. */
    @Test
    void pot() {
        assertTrue(hurt(cast("pot", 0, 0, 4)));
    }

    /** C1 emotion: the shriek hits the target in front, slowing and dizzying it. */
    @Test
    void emotion() {
        Zombie z = cast("emotion", 0, 0, 4);
        assertTrue(hurt(z));
        assertTrue(z.m_21023_(MobEffects.f_19604_));
    }

    /** C1 ice: Crystalline Child (skill 8) freezes the target and leaves two ice children that fight on. */
    @Test
    void iceCrystalChild() {
        Zombie z = cast("ice", 380, 7, 3);
        ServerPlayer p = StandInLauncher.player();
        assertTrue(hurt(z));
        assertTrue(z.m_21023_(MobEffects.f_19597_));
        List<CrystalChildEntity> children = DomaArts.ownedChildren(p);
        assertEquals(DomaArts.CHILDREN, children.size());
        float afterCast = z.m_21223_();
        StandInLauncher.tick(60);
        assertTrue(z.m_21223_() < afterCast || !z.m_6084_());
    }

    /** C1 destructive: Compass Needle makes the demon untouchable for a while. */
    @Test
    void destructiveCompassNeedle() {
        cast("destructive", 0, 0, 3);
        ServerPlayer p = StandInLauncher.player();
        assertTrue(AkazaArts.isInvulnerable(p));
        float health = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269264_(), 6f);
        assertEquals(health, p.m_21223_());
        StandInLauncher.tick(60);
        assertFalse(AkazaArts.isInvulnerable(p));
    }

    /** C1 shadow: the pool summons three shadow wolves that bite on; skill 2 turns the demon into the War Wolf. */
    @Test
    void shadowWolvesAndWarwolf() {
        Zombie z = cast("shadow", 10, 0, 6);
        ServerPlayer p = StandInLauncher.player();
        assertTrue(hurt(z));
        assertEquals(HairoArts.WOLVES, HairoArts.ownedWolves(p).size());
        assertTrue(HairoArts.ownedWolves(p).stream().allMatch(ShadowWolfEntity::m_6084_));
        StandInLauncher.tick(6);
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertTrue(HairoArts.inWarwolf(p));
        assertTrue(p.m_21023_(MobEffects.f_19600_) && p.m_21023_(MobEffects.f_19605_));
    }

    /** C1 black thunder: the first burst hits the target beside the demon and cracks it. */
    @Test
    void blackThunder() {
        Zombie z = cast("black_thunder", 0, 0, 3);
        assertTrue(hurt(z));
        assertTrue(z.m_21023_(ModEffects.CRACK.get()));
    }

    /** C1 moon: the first moon form cuts the target in front. */
    @Test
    void moon() {
        assertTrue(hurt(cast("moon", 0, 0, 3)));
    }

    /** C1 biwa: Shifting Rooms strikes the foes around and pulls demon and foes into the castle. */
    @Test
    void biwa() {
        Zombie z = cast("biwa", 0, 0, 3);
        ServerPlayer p = StandInLauncher.player();
        assertEquals(ModDimensions.INFINITY_CASTLE, p.m_9236_().m_46472_());
        List<Zombie> pulled = p.m_284548_().m_6443_(Zombie.class, new AABB(InfinityCastle.STAGE).m_82400_(8), e -> true);
        assertEquals(1, pulled.size());
        assertTrue(pulled.get(0).m_21223_() < z.m_21233_());
    }

    /** C1 exploding blood: the burst sets the target beside the demon on fire. */
    @Test
    void explodingBlood() {
        Zombie z = cast("exploding_blood", 10, 1, 3);
        assertTrue(hurt(z));
        assertTrue(z.m_6060_());
    }

    /** C1 drum: the beat throws the target away and up. */
    @Test
    void drum() {
        Zombie z = cast("drum", 0, 0, 3);
        assertTrue(hurt(z));
        assertTrue(z.m_20184_().f_82481_ > 0 && z.m_20184_().f_82480_ > 0, z.m_20184_().toString());
    }

    /** C1 slasher: the dash carries the demon forward through the target, cutting it. */
    @Test
    void slasher() {
        Zombie z = cast("slasher", 0, 0, 3);
        assertTrue(hurt(z));
        assertTrue(StandInLauncher.player().m_20189_() > z.m_20189_());
    }

    /** C1 generic shapes: a multi-hit cone strikes what is in front on each beat, never what is behind or a demon; a buff skill gives its effects. */
    @Test
    void genericShapes() {
        Zombie front = cast("slasher", 10, 1, 3);
        Zombie back = target(-3);
        ServerLevel level = StandInLauncher.player().m_284548_();
        DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
        demon.m_7678_(front.m_20185_() + 1, front.m_20186_(), front.m_20189_(), 180f, 0f);
        level.m_7967_(demon);
        float first = front.m_21223_();
        StandInLauncher.tick(12);
        assertTrue(front.m_21223_() < first, front.m_21223_() + " after " + first);
        assertEquals(back.m_21233_(), back.m_21223_());
        assertEquals(demon.m_21233_(), demon.m_21223_());
        cast("exploding_blood", 30, 2, 3);
        ServerPlayer p = StandInLauncher.player();
        assertTrue(p.m_21023_(MobEffects.f_19600_) && p.m_21023_(MobEffects.f_19606_) && p.m_21023_(MobEffects.f_19596_));
    }

    /** C1 rules: R cycles within the unlocked skills, showing each title. */
    @Test
    void cycleWrapsWithinUnlocked() {
        demon("thread", 10);
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(1, data().selectedForm());
        assertTrue(StandInLauncher.told().get(0).startsWith("[actionbar] Art 2 · "));
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(0, data().selectedForm());
    }

    /** C1 rules: a cast on cooldown, without the blood, or of a skill no longer unlocked is refused with its message and costs nothing. */
    @Test
    void refusals() {
        cast("thread", 10, 1, 3);
        SlayerData d = data();
        float blood = d.breath();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertTrue(StandInLauncher.told().contains("[actionbar] Not ready yet."));
        assertEquals(blood, d.breath(), 0.5f);

        demon("thread", 0);
        data().setBreath(5f);
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertTrue(StandInLauncher.told().contains("[actionbar] Not enough blood."));
        assertEquals(0L, data().formCooldown(0));

        demon("thread", 10);
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        StandInLauncher.runLine("/krds feed 0");
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertTrue(StandInLauncher.told().contains("[actionbar] You have not unlocked that yet."));
    }

    /** C1 rules: each worn piece of the art's outfit adds 10%, a full set 50% to the art's damage. */
    @Test
    void outfitMultipliesDamage() {
        float bare = cast("thread", 30, 2, 3).m_21223_();
        demon("thread", 30);
        ServerPlayer p = StandInLauncher.player();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            p.m_8061_(slot, new ItemStack(ModItems.outfit(DemonOutfit.RUI, slot)));
        }
        Zombie z = target(3);
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertEquals((20f - bare) * 1.5f, 20f - z.m_21223_(), 0.01f);
    }
}
