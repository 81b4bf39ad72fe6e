package com.quavovia.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Stat;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.StatLogic;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D2: gourd, human and rich blood, stat reset serum, recovery potion and full meals, used as a player would. */
class ConsumableItemsTest {

    @BeforeAll
    static void boot() {
        StandInLauncher.boot();
    }

    /** A fresh character after the commands, with the item in its empty main hand. */
    private static ServerPlayer holding(Item item, int count, String... commands) {
        ServerPlayer p = FreshPlayer.fresh(commands);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        return p;
    }

    @AfterEach
    void resetCharacter() {
        StandInLauncher.runLine("/krds reset"); // no demon left for the game's heroes to hunt in later tests
    }

    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** D2: a slayer holding use on a gourd until it bursts raises the gourd level and spends one gourd. */
    @Test
    void gourdBurstRaisesGourdLevel() {
        ServerPlayer p = holding(ModItems.GOURD.get(), 2, "/krds family kamado water");
        // Twenty seconds of training already done but the last few ticks.
        data().setGourdProgress(SlayerLogic.gourdTicksRequired(0) - 5);
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 6);
        assertEquals(1, data().gourdLevel());
        assertEquals(1, p.m_21205_().m_41613_());
        assertTrue(StandInLauncher.told().contains("[chat] The gourd bursts! Gourd level 1/5"));
    }

    /** D2: the gourd refuses a demon and a slayer whose gourd training is complete. */
    @Test
    void gourdRefusesDemonsAndFinishedTraining() {
        holding(ModItems.GOURD.get(), 1, "/krds demon");
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 5);
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[actionbar] Only slayers can train with the gourd."), told.toString());
        holding(ModItems.GOURD.get(), 1, "/krds family kamado water", "/krds gourd 5");
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 5);
        told = StandInLauncher.told();
        assertTrue(told.contains("[actionbar] Your gourd training is complete."), told.toString());
        assertEquals(5, data().gourdLevel());
    }

    /** D2: a demon drinking rich blood refills a share of its blood and gains the three effects. */
    @Test
    void demonDrinksRichBlood() {
        ServerPlayer p = holding(ModItems.RICH_BLOOD.get(), 2, "/krds demon");
        data().setBreath(0);
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 21);
        // The drink's share, plus what the demon's own blood regeneration added over the 21 ticks.
        float drunk = data().maxBreath() * ((HumanBloodItem) ModItems.RICH_BLOOD.get()).fill;
        assertTrue(data().breath() >= drunk && data().breath() < drunk + 10, "blood " + data().breath());
        assertTrue(p.m_21023_(MobEffects.f_19596_) && p.m_21023_(MobEffects.f_19600_));
        assertEquals(1, p.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(1, p.m_21205_().m_41613_());
    }

    /** D2: a slayer cannot drink human blood: nothing is drunk or spent. */
    @Test
    void slayerCannotDrinkHumanBlood() {
        ServerPlayer p = holding(ModItems.HUMAN_BLOOD.get(), 1, "/krds family kamado water");
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 21);
        assertEquals(1, p.m_21205_().m_41613_());
        assertFalse(p.m_21023_(MobEffects.f_19600_));
    }

    /** D2: drinking the stat reset serum refunds the spent points and leaves a glass bottle. */
    @Test
    void statResetSerumRefundsPoints() {
        ServerPlayer p = holding(ModItems.STAT_RESET_SERUM.get(), 1, "/krds family kamado water", "/krds statpoints 3");
        StatLogic.allocate(p, data(), Stat.STRENGTH);
        StatLogic.allocate(p, data(), Stat.AGILITY);
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 41);
        assertEquals(0, data().spentStatPoints());
        assertEquals(3, data().statPoints());
        assertTrue(p.m_21205_().m_150930_(Items.f_42590_));
        assertTrue(StandInLauncher.told().contains("[chat] Refunded 2 stat points (3 available)."));
    }

    /** D2: one with neither side is refused by the serum and keeps it. */
    @Test
    void statResetSerumRefusesNoFaction() {
        ServerPlayer p = holding(ModItems.STAT_RESET_SERUM.get(), 1);
        StandInLauncher.openScreen(null); // the faction picker, closed for a moment
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 41);
        assertTrue(p.m_21205_().m_150930_(ModItems.STAT_RESET_SERUM.get()));
        assertTrue(StandInLauncher.told().contains("[actionbar] You have no stat points to refund."));
    }

    /** D2: drinking the recovery potion heals 8 and cures crack. */
    @Test
    void recoveryPotionHealsAndCuresCrack() {
        ServerPlayer p = holding(ModItems.RECOVERY_POTION.get(), 2, "/krds family kamado water");
        p.m_21153_(6f);
        p.m_7292_(new MobEffectInstance(ModEffects.CRACK.get(), 45, 0));
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 33);
        assertEquals(14f, p.m_21223_(), 0.01f);
        assertFalse(p.m_21023_(ModEffects.CRACK.get()));
        assertEquals(1, p.m_21205_().m_41613_());
    }

    /** D2: eating a full meal fills the food bar; a bowl meal leaves an empty bowl. */
    @Test
    void fullMealFillsFoodAndLeavesBowl() {
        ServerPlayer p = holding(ModItems.UDON.get(), 1, "/krds family kamado water");
        p.m_36324_().m_38705_(2);
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 33);
        assertEquals(20, p.m_36324_().m_38702_());
        assertEquals(1, p.m_150109_().m_18947_(Items.f_42399_));
        assertEquals(0, p.m_150109_().m_18947_(ModItems.UDON.get()));
    }
}
