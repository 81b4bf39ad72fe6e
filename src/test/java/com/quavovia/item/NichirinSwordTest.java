/*
 * Checks the nichirin sword by driving a fresh character through the test launcher: holding use to
 * guard, colouring taken from family and breathing, damage and model style set by grade, and
 * tooltip lines. Most tests start from FreshPlayer.fresh with a family command, put a new blade in
 * the main hand and tick once so the held blade can update before assertions. The guard test pairs
 * a player-tick listener with the two static flags to see the effect while use is held.
 */
package com.quavovia.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.data.Breathing;
import com.quavovia.data.Family;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** D1: the nichirin sword: guard, colouring by breathing, grade damage and style, tooltip. */
class NichirinSwordTest {

    /**
     * watching limits the listener to the useItem call. guarded latches true once any tick sees
     * Resistance at the guard amplifier.
     */
    private static boolean watching, guarded;

    /** A slayer of the given family holding a fresh blade in the selected hotbar slot. */
    private static ItemStack holdFreshBlade(String familyCommand) {
        ServerPlayer p = FreshPlayer.fresh(familyCommand);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        // One tick lets the held blade react to its holder before callers inspect it. The
        // colouring test depends on this.
        StandInLauncher.tick(1);
        // The stack is read back from the main hand after the tick, so callers see what that tick
        // wrote to it.
        return p.m_21205_();
    }

    /** D1: holding use with the blade gives Resistance while held, and releasing drops it. */
    @Test
    void holdingUseGuardsWithResistance() {
        holdFreshBlade("/krds family kamado water");
        ServerPlayer p = StandInLauncher.player();
        // Both conditions must hold on the same tick: the player is still using the item and the
        // blade reports guarding. Because the flag uses |=, later ticks without Resistance cannot
        // clear an earlier hit.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.PlayerTickEvent e) -> {
            if (watching && e.player == p && p.m_6117_() && NichirinSwordItem.isGuarding(p)) {
                guarded |= p.m_21124_(MobEffects.f_19606_) != null
                        && p.m_21124_(MobEffects.f_19606_).m_19564_() == NichirinSwordItem.GUARD_AMPLIFIER;
            }
        });
        watching = true;
        // Ten ticks of holding use, then release. Afterwards the player must no longer be using
        // the item.
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 10);
        watching = false;
        assertTrue(guarded, "no Resistance while the guard was held");
        assertFalse(p.m_6117_());
        // Resistance must end on release, so the guard's effect lasts only while use is held.
        assertFalse(p.m_21023_(MobEffects.f_19606_), "the guard's Resistance stays after release");
    }

    /** D1: the first selected blade takes the player's family and breathing, tints and tells the player. */
    @Test
    void selectedBladeIsColouredByFamilyAndBreathing() {
        ItemStack blade = holdFreshBlade("/krds family kocho insect");
        List<String> told = StandInLauncher.told();
        assertEquals(Family.KOCHO, NichirinSwordItem.getFamily(blade));
        assertEquals(Breathing.INSECT, NichirinSwordItem.getBreathing(blade));
        // The colour handler's value for tint index 1 is compared with the family's blade colour
        // for that breathing, with the alpha byte forced to full.
        assertEquals(0xFF000000 | Family.KOCHO.bladeColor(Breathing.INSECT),
                StandInLauncher.ITEM_COLORS.get(ModItems.NICHIRIN_SWORD.get()).m_92671_(blade, 1));
        assertTrue(told.stream().anyMatch(l -> l.startsWith("[actionbar]") && l.contains("Insect")), told.toString());
    }

    /** D1: a player with no breathing leaves the blade uncoloured (grey). */
    @Test
    void bladeStaysGreyWithoutBreathing() {
        ServerPlayer p = FreshPlayer.fresh("/krds demon");
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        StandInLauncher.tick(2);
        assertNull(NichirinSwordItem.getBreathing(p.m_21205_()));
        // A demon has no breathing, so the blade keeps the UNCOLORED tint, again compared with
        // full alpha.
        assertEquals(0xFF000000 | NichirinSwordItem.UNCOLORED,
                StandInLauncher.ITEM_COLORS.get(ModItems.NICHIRIN_SWORD.get()).m_92671_(p.m_21205_(), 1));
        // Resetting here means the demon character does not carry into later tests.
        StandInLauncher.runLine("/krds reset");
    }

    /** D1: /krds grade sets the blade's damage by grade, and grade 4 gives the breathing's model style. */
    @Test
    void gradeSetsDamageAndStyle() {
        ItemStack blade = holdFreshBlade("/krds family kamado water");
        ServerPlayer p = StandInLauncher.player();
        StandInLauncher.runLine("/krds grade 2");
        // Grade 2 puts the player's attack damage at 9.0 and grade 4 at 12.0. The style property
        // reads 0 below grade 4 and 1 at grade 4.
        assertEquals(9.0, p.m_21133_(Attributes.f_22281_), 1e-6);
        var style = ItemProperties.m_117829_(ModItems.NICHIRIN_SWORD.get(), new ResourceLocation("quavovia", "style"));
        assertEquals(0f, style.m_142187_(p.m_21205_(), null, p, 0));
        StandInLauncher.runLine("/krds grade 4");
        assertEquals(12.0, p.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(1f, style.m_142187_(p.m_21205_(), null, p, 0));
    }

    /** D1: the tooltip shows the grade, the breathing (or uncoloured) and the red-blade line at grade 4. */
    @Test
    void tooltipShowsGradeBreathingAndRedBlade() {
        ItemStack fresh = new ItemStack(ModItems.NICHIRIN_SWORD.get());
        // A stack no player has held gives exactly two lines. A grade 4 blade of a water user
        // gives three, and the third is the red-blade text.
        assertEquals(List.of("Grade: Standard", "Uncolored"), tooltip(fresh));
        ItemStack blade = holdFreshBlade("/krds family kamado water");
        StandInLauncher.runLine("/krds grade 4");
        List<String> lines = tooltip(StandInLauncher.player().m_21205_());
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(1).contains("Water"), lines.toString());
        assertEquals(Component.m_237115_("tooltip.quavovia.red_blade").getString(), lines.get(2));
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Tooltip lines are gathered with the client level and a plain tooltip flag, then turned
        // into strings.
        stack.m_41720_().m_7373_(stack, StandInLauncher.client().f_91073_, lines, TooltipFlag.f_256752_);
        return lines.stream().map(Component::getString).toList();
    }
}
