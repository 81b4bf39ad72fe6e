/*
 * Checks that the sword gamerules decide whether key Z fires a form with a given item in the main
 * hand, and how much a bare-handed basic attack deals. Rules are changed on the server's game
 * rules the way the /gamerule command does. After each test, defaults() turns the three rules off
 * again and resets the other-weapon damage to 70, so each test starts from those values.
 */
package com.quavovia.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavovia.client.ModKeys;
import com.quavovia.form.BasicAttack;
import com.quavovia.form.BreathingFormsTest;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B6: the sword gamerules decide which items drive forms and the basic attack, and what they deal. */
class SwordRulesTest {

    private static final String NEED_SWORD = "[actionbar] You need a nichirin sword.";

    /** Sets a rule as /gamerule does. */
    private static void rule(GameRules.Key<GameRules.BooleanValue> key, boolean on) {
        MinecraftServer server = StandInLauncher.server();
        server.m_129783_().m_46469_().m_46170_(key).m_46246_(on, server);
    }

    private static void otherDamage(int percent) {
        // The rule is set from text, as a typed command would give it, so any integer percent is
        // accepted here.
        StandInLauncher.server().m_129783_().m_46469_().m_46170_(SwordRules.OTHER_DAMAGE).setFromString("" + percent);
    }

    @AfterEach
    void defaults() {
        rule(SwordRules.ANY_SWORD, false);
        rule(SwordRules.ANY_WEAPON, false);
        rule(SwordRules.BARE_HANDS, false);
        // 70 is the value the first assertion of otherWeaponDamageScalesBareHandSlash counts on as
        // its 0.7 factor.
        otherDamage(70);
        BreathingFormsTest.target.m_146870_();
    }

    /** Key Z with the item in hand: the refusal message, or none when the form goes off (after its cooldown). */
    private static List<String> useFormWith(ItemStack stack) {
        StandInLauncher.player().m_21008_(InteractionHand.MAIN_HAND, stack);
        // Waiting 20 ticks lets the cooldown of a form fired by an earlier call run out before the
        // key is pressed.
        StandInLauncher.tick(20);
        // Drains messages from earlier steps, so the list returned below holds only what this key
        // press produced.
        StandInLauncher.told();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        return StandInLauncher.told();
    }

    /** A plain sword needs krdsBreathingAnySword, an axe krdsBreathingAnyWeapon, an empty hand krdsBreathingBareHands. */
    @Test
    void rulesAllowItemsForForms() {
        BreathingFormsTest.slayer("kamado");
        ItemStack sword = new ItemStack(Items.f_42383_), axe = new ItemStack(Items.f_42386_);
        // With no rule on, even a plain sword is refused.
        assertEquals(List.of(NEED_SWORD), useFormWith(sword));
        rule(SwordRules.ANY_SWORD, true);
        assertEquals(List.of(), useFormWith(sword));
        // The any-sword rule alone does not cover an axe.
        assertEquals(List.of(NEED_SWORD), useFormWith(axe));
        rule(SwordRules.ANY_SWORD, false);
        rule(SwordRules.ANY_WEAPON, true);
        // The any-weapon rule alone lets a sword through without the any-sword rule.
        assertEquals(List.of(), useFormWith(sword), "any weapon covers swords");
        assertEquals(List.of(), useFormWith(axe));
        // An empty hand is not a weapon, so it still needs the bare-hands rule.
        assertEquals(List.of(NEED_SWORD), useFormWith(ItemStack.f_41583_));
        rule(SwordRules.BARE_HANDS, true);
        assertEquals(List.of(), useFormWith(ItemStack.f_41583_));
    }

    /** Once the rule reaches the client, a bare-handed slash deals 5 × krdsOtherWeaponDamage% × 0.9. */
    @Test
    void otherWeaponDamageScalesBareHandSlash() {
        BreathingFormsTest.slayer("kamado");
        ServerPlayer p = StandInLauncher.player();
        Zombie z = BreathingFormsTest.target;
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        rule(SwordRules.BARE_HANDS, true);
        // These ticks let the changed rule reach the client before the swing.
        StandInLauncher.tick(40);
        float health = z.m_21223_();
        StandInLauncher.attack(z);
        // With a base of 5, the slash deals 5 × 0.7 × 0.9 = 3.15.
        assertEquals(SwordRules.BARE_HAND_BASE * 0.7f * 0.9f, health - z.m_21223_(), 0.01f);
        otherDamage(100);
        // Waiting past the combo window lets the 100% rule arrive and starts the second swing
        // afresh, so only the percent differs from the first.
        StandInLauncher.tick(BasicAttack.COMBO_WINDOW + 1);
        health = z.m_21223_();
        StandInLauncher.attack(z);
        assertEquals(SwordRules.BARE_HAND_BASE * 0.9f, health - z.m_21223_(), 0.01f);
    }
}
