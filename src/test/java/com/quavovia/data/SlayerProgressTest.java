/*
 * Plays a slayer's progression through item use, key presses, attacks and NPC clicks rather than
 * through commands alone. Each test starts from slayer, which clears around the player, resets,
 * sets the family, runs any extra /krds lines, closes the screen and drains the recorded messages.
 * Outcomes are read from SlayerData, measured against SlayerLogic's thresholds, and matched
 * against the recorded chat.
 */
package com.quavovia.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ModKeys;
import com.quavovia.client.PromotionOverlay;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.BreathingFormsTest;
import com.quavovia.npc.UbuyashikiEntity;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** B4: gourd training unlocks forms; kill points, the crow and Ubuyashiki promote; Kamado awakens Sun. */
class SlayerProgressTest {

    private static SlayerData slayer(String family, String... lines) {
        BreathingFormsTest.clearAround();
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family " + family);
        for (String line : lines) StandInLauncher.runLine(line);
        StandInLauncher.openScreen(null);
        StandInLauncher.told();
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** Drinking a gourd (hold use) for its ticks raises the gourd level, spends the gourd and opens the next forms. */
    @Test
    void gourdTrainingUnlocksForms() {
        // unlockall followed by gourd 0 leaves training at gourd level 0, where two forms are
        // open.
        SlayerData d = slayer("kamado", "/krds unlockall", "/krds gourd 0");
        ServerPlayer p = StandInLauncher.player();
        assertEquals(2, SlayerLogic.unlockedCount(d));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOURD.get(), 2));
        // Holding use for one tick fewer than gourdTicksRequired(0) must not finish the drink; the
        // single extra tick below does.
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, SlayerLogic.gourdTicksRequired(0) - 1);
        assertEquals(0, d.gourdLevel(), "one tick short");
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 1);
        assertEquals(1, d.gourdLevel());
        // Two gourds were held and one remains, so a burst consumes exactly one gourd.
        assertEquals(1, p.m_21205_().m_41613_());
        assertTrue(StandInLauncher.told().contains("[chat] The gourd bursts! Gourd level 1/5"));
        // Going from gourd level 0 to 1 opens two more forms, from 2 to 4.
        assertEquals(4, SlayerLogic.unlockedCount(d));
    }

    /** Form 2 opens after 9 uses of form 1 (key Z), and key R then reaches it. */
    @Test
    void formUsesUnlockTheNextForm() {
        SlayerData d = slayer("kamado");
        StandInLauncher.player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        // requiredPrevUses(1) is the number of uses of form index 0 needed to open index 1;
        // refilling breath before each press keeps breath from blocking a use.
        for (int i = 0; i < SlayerLogic.requiredPrevUses(1); i++) {
            StandInLauncher.runLine("/krds breath 100");
            StandInLauncher.pressKey(ModKeys.USE_FORM);
        }
        assertEquals(SlayerLogic.requiredPrevUses(1), d.formUses(0));
        // SWITCH_FORM reaches index 1 only because that form is now open.
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(1, d.selectedForm());
    }

    /** A demon kill earns a point; reaching a rank brings the crow, and Ubuyashiki promotes on a click. */
    @Test
    void killPointsAndUbuyashikiPromote() {
        // feed 9 leaves the slayer one kill point short of Mizunoe, as Ubuyashiki's reply
        // confirms.
        SlayerData d = slayer("kamado", "/krds feed 9");
        ServerPlayer p = StandInLauncher.player();
        UbuyashikiEntity ubuyashiki = ModEntities.UBUYASHIKI.get().m_20615_(p.m_284548_());
        ubuyashiki.m_7678_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_(), 0f, 0f);
        p.m_284548_().m_7967_(ubuyashiki);
        StandInLauncher.interact(ubuyashiki);
        // Comparing the whole list shows this click produced only the refusal and no promotion.
        assertEquals(List.of("[chat] Ubuyashiki: Not yet. For Mizunoe you need 1 more kill points."), StandInLauncher.told());

        DemonEntity demon = ModEntities.DEMON.get().m_20615_(p.m_284548_());
        // The demon stands two blocks along +z facing the player, and the player is turned to yaw
        // 0, which faces +z, so the attack lands; one health point makes a single hit a kill.
        demon.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2, 180f, 0f);
        p.m_284548_().m_7967_(demon);
        demon.m_21153_(1);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        p.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), 0f, 0f);
        StandInLauncher.attack(demon);
        assertEquals(10, d.killPoints());
        // Reaching the points only brings the crow's notice; the rank itself waits for the click
        // on Ubuyashiki.
        assertEquals(SlayerRank.MIZUNOTO, d.rank());
        assertTrue(StandInLauncher.told().contains("[chat] Crow: You can be promoted to Mizunoe. Visit Ubuyashiki."));

        StandInLauncher.interact(ubuyashiki);
        assertEquals(SlayerRank.MIZUNOE, d.rank());
        assertTrue(PromotionOverlay.active(), "the promotion banner plays");
        ubuyashiki.m_146870_();
    }

    /** A Kamado slayer of Kanoe rank awakens Sun Breathing on reaching gourd level 5; below Kanoe nothing happens. */
    @Test
    void kamadoAwakensSunAtKanoeAndGourdFive() {
        // Kinoto meets the rank condition and gourd 4 is one level short, so finishing one drink
        // triggers the awakening.
        SlayerData d = slayer("kamado", "/krds rank kinoto", "/krds gourd 4");
        ServerPlayer p = StandInLauncher.player();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOURD.get()));
        // Twenty ticks beyond the requirement give the drink time to finish and the awakening time
        // to follow.
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, SlayerLogic.gourdTicksRequired(4) + 20);
        assertEquals(5, d.gourdLevel());
        assertEquals(Breathing.SUN, d.breathing());
        assertTrue(StandInLauncher.told().contains(
                "[chat] Your blade burns with the light of the sun. You have awakened the Sun Breathing!"));

        // Here gourd 5 is set by command and 20 ticks pass for any tick-driven check; Mizunoe
        // fails on rank and a Tomioka at Kanoe fails on family, so both stay on Water.
        d = slayer("kamado", "/krds rank mizunoe", "/krds gourd 5");
        StandInLauncher.tick(20);
        assertEquals(Breathing.WATER, d.breathing(), "below Kanoe");
        d = slayer("tomioka", "/krds rank kanoe", "/krds gourd 5");
        StandInLauncher.tick(20);
        assertEquals(Breathing.WATER, d.breathing(), "not a Kamado");
    }
}
