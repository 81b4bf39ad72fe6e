/*
 * Drives each breathing style's forms through simulated key presses and checks breath, cooldowns,
 * action-bar messages and damage to a training zombie. slayer resets the player with commands,
 * gives them a nichirin sword, spawns a 500-health zombie three blocks ahead, ticks once and
 * drains told(), then returns the SlayerData that tests read after each key press. The static
 * target holds only the most recent zombie, and removeTarget deletes it after each test.
 */
package com.quavovia.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ModKeys;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B2: key R cycles and key Z uses the forms of every breathing style. */
public class BreathingFormsTest {

    /**
     * slayer overwrites this on each call, so a test that calls slayer twice must remove the first
     * zombie itself, as the thunder stance test does.
     */
    public static Zombie target;

    /** A slayer of "family [breathing]" after the given commands, with a nichirin sword and a sturdy zombie 3 blocks ahead. */
    public static SlayerData slayer(String family, String... lines) {
        // Leftover mobs from earlier tests are removed first so they cannot take form hits or draw
        // the player's attention.
        clearAround();
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family " + family);
        for (String line : lines) StandInLauncher.runLine(line);
        StandInLauncher.openScreen(null);
        ServerPlayer p = StandInLauncher.player();
        // The player starts not sneaking, because some thunder tests sneak and a sneaking key R
        // casts instead of cycling.
        p.m_20260_(false);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        // The position is kept but yaw and pitch are reset to 0, so the player looks along +Z at
        // the zombie. The zombie is placed 3 blocks further along Z and turned to face back.
        p.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), 0f, 0f);
        target = EntityType.f_20501_.m_20615_(p.m_284548_());
        // A maximum and current health of 500 lets repeated form hits land without killing the
        // zombie, so the tests can compare health before and after.
        target.m_21051_(Attributes.f_22276_).m_22100_(500);
        target.m_21153_(500);
        target.m_21051_(Attributes.f_22278_).m_22100_(1);
        target.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 3, 180f, 0f);
        p.m_284548_().m_7967_(target);
        StandInLauncher.tick(1);
        // Draining the messages here means later told() checks see only lines caused by the test's
        // own key presses.
        StandInLauncher.told();
        return ModCapabilities.get(p).resolve().orElseThrow();
    }

    /** At the overworld spawn with full health, and nothing that earlier tests left (mobs, bosses) nearby. */
    public static void clearAround() {
        StandInLauncher.runLine("/krds home");
        ServerPlayer p = StandInLauncher.player();
        // Every living entity within 64 blocks except players is removed, including bosses.
        p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(64), e -> !(e instanceof Player))
                .forEach(Entity::m_146870_);
        p.m_21153_(p.m_21233_());
    }

    @AfterEach
    void removeTarget() {
        // target is still null if no test has called slayer yet.
        if (target != null) target.m_146870_();
        StandInLauncher.player().m_20260_(false);
    }

    /** Key Z uses the first form: it costs its breath, sets its cooldown and hurts the zombie ahead. */
    private static void assertFirstFormHits(String family, String... lines) {
        SlayerData d = slayer(family, lines);
        FormDef def = Forms.of(d.breathing()).get(0);
        float health = target.m_21223_();
        float breath = d.breath();
        // The game time is read before the press so the form's cooldown can be compared against
        // it.
        long now = StandInLauncher.player().m_9236_().m_46467_();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertEquals(breath - def.cost(), d.breath(), 0.01f, "breath cost of " + d.breathing());
        // The slot's ready time must lie beyond now plus the global cooldown, so a shared global
        // delay alone does not pass this check.
        assertTrue(d.readyAt(0) > now + FormExecutor.GLOBAL_COOLDOWN, "form cooldown");
        // Twenty ticks give delayed hits time to land, such as a wind-up or scheduled hits.
        StandInLauncher.tick(20);
        assertTrue(target.m_21223_() < health, d.breathing() + " form hurt the target");
    }

    @Test
    void water() {
        assertFirstFormHits("kamado water");
    }

    @Test
    void flame() {
        assertFirstFormHits("rengoku");
    }

    @Test
    void thunder() {
        assertFirstFormHits("agatsuma");
    }

    @Test
    void wind() {
        assertFirstFormHits("shinazugawa");
    }

    @Test
    void stone() {
        assertFirstFormHits("himejima");
    }

    @Test
    void mist() {
        assertFirstFormHits("tokito");
    }

    @Test
    void insect() {
        assertFirstFormHits("kocho insect");
    }

    @Test
    void serpent() {
        assertFirstFormHits("iguro");
    }

    @Test
    void sound() {
        assertFirstFormHits("uzui");
    }

    @Test
    void beast() {
        assertFirstFormHits("hashibira");
    }

    @Test
    void flower() {
        assertFirstFormHits("kocho flower");
    }

    @Test
    void love() {
        assertFirstFormHits("kanroji");
    }

    @Test
    void moon() {
        assertFirstFormHits("tsugikuni");
    }

    @Test
    void sun() {
        // Sun breathing is set by its own command after the family line.
        assertFirstFormHits("kamado", "/krds breathing sun");
    }

    /** Key R steps through the unlocked forms only, wrapping, and shows the form's title. */
    @Test
    void keyRCyclesUnlockedForms() {
        // gourd 0 locks form 3. After stepping from index 0 to index 1 (titled Form 2), the next
        // press skips the locked form and wraps back to index 0.
        SlayerData d = slayer("kamado water", "/krds unlockall", "/krds gourd 0");
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(1, d.selectedForm());
        assertTrue(StandInLauncher.told().contains("[actionbar] Form 2 · Water Wheel"));
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(0, d.selectedForm(), "form 3 needs gourd 1");
    }

    /** Water's fourth form lands its five hits through FormScheduler, at delays 0, 2, 4, 6 and 8 (0 runs on the next tick). */
    @Test
    void waterFourthFormHitsLandOnTheirTicks() {
        SlayerData d = slayer("kamado water", "/krds unlockall");
        // With every form unlocked, three presses step from index 0 to index 3, the fourth form.
        for (int i = 0; i < 3; i++) StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(3, d.selectedForm());
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        Vec3 spot = target.m_20182_();
        List<Integer> hitTicks = new ArrayList<>();
        // Each tick is checked on its own, and its number is recorded when health drops. The five
        // scheduled hits are expected on ticks 1, 2, 4, 6 and 8.
        for (int t = 1; t <= 12; t++) {
            // The zombie is held in place, as a training dummy, so knockback keeps it in reach.
            target.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            // Clearing motion as well as resetting the position stops knockback from carrying the
            // zombie out of reach between ticks.
            target.m_20256_(Vec3.f_82478_);
            float before = target.m_21223_();
            StandInLauncher.tick(1);
            if (target.m_21223_() < before) hitTicks.add(t);
        }
        assertEquals(List.of(1, 2, 4, 6, 8), hitTicks);
    }

    /** Thunder: sneaking charges the stance, so the first form strikes at once instead of after its wind-up. */
    @Test
    void thunderStanceOnSneakDropsTheWindup() {
        slayer("agatsuma");
        float health = target.m_21223_();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        // Uncharged, health is unchanged right after the press, and it drops only after two more
        // ticks.
        assertEquals(health, target.m_21223_(), "uncharged: the wind-up delays the hit");
        StandInLauncher.tick(2);
        assertTrue(target.m_21223_() < health);

        // The first zombie is removed by hand, because the next slayer call replaces target and
        // removeTarget deletes only the last one.
        target.m_146870_();
        slayer("agatsuma");
        StandInLauncher.player().m_20260_(true);
        // Sneaking for STANCE_CHARGE ticks charges the stance before the key is pressed.
        StandInLauncher.tick(ThunderForms.STANCE_CHARGE);
        health = target.m_21223_();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        assertTrue(target.m_21223_() < health, "charged: the hit lands on the key press");
    }

    /** Thunder: sneak + key R casts the sixth form once form 1 has 10 uses, with its own cost and cooldown. */
    @Test
    void thunderSixthFormOnSneakAndR() {
        SlayerData d = slayer("agatsuma");
        StandInLauncher.player().m_20260_(true);
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        // Before the unlock, sneak + R only reports the use count of form 1, here 0 of 10.
        assertTrue(StandInLauncher.told().contains("[actionbar] Use Thunderclap and Flash more to unlock it (0/10)."),
                "locked before 10 uses");
        // After the unlock, the same sneak + R casts the sixth form instead of showing the count.
        StandInLauncher.runLine("/krds unlockall");
        float health = target.m_21223_();
        float breath = d.breath();
        StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        assertEquals(0, d.selectedForm(), "sneak + R does not cycle");
        assertEquals(breath - ThunderForms.SIX.cost(), d.breath(), 0.01f);
        // The sixth form's cooldown is stored in its own SIX_SLOT, not in the selected form's
        // slot.
        assertTrue(d.readyAt(ThunderForms.SIX_SLOT) > StandInLauncher.player().m_9236_().m_46467_());
        StandInLauncher.tick(20);
        assertTrue(target.m_21223_() < health);
    }

    /** Key Z refuses in FormExecutor's order (sword, guarding, locked, breath, cooldown), each with its message. */
    @Test
    void keyZRefusalsInOrder() {
        SlayerData d = slayer("kamado water", "/krds unlockall");
        ServerPlayer p = StandInLauncher.player();
        // Index 3 is selected, then gourd 0 locks it and breath 0 empties the gauge, so several
        // refusal causes hold at once.
        for (int i = 0; i < 3; i++) StandInLauncher.pressKey(ModKeys.SWITCH_FORM);
        StandInLauncher.runLine("/krds gourd 0");
        StandInLauncher.runLine("/krds breath 0");
        ItemStack sword = p.m_21205_();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Each later step removes only the cause whose message was just checked, so the next
        // message shows which check comes after it.
        assertEquals(List.of("[actionbar] You need a nichirin sword."), pressZ());
        p.m_21008_(InteractionHand.MAIN_HAND, sword);
        p.m_6672_(InteractionHand.MAIN_HAND);
        assertEquals(List.of("[actionbar] You cannot use forms while guarding."), pressZ());
        p.m_5810_();
        assertEquals(List.of("[actionbar] You have not unlocked that yet."), pressZ());
        StandInLauncher.runLine("/krds gourd 5");
        assertEquals(List.of("[actionbar] Not enough breath."), pressZ());
        // Slot 3 still reads 0 after four refused presses.
        assertEquals(0, d.readyAt(3), "a refused form sets no cooldown");
        StandInLauncher.runLine("/krds breath 200");
        // With breath restored the form is used, and no refusal message is sent.
        assertEquals(List.of(), pressZ());
        StandInLauncher.runLine("/krds breath 0");
        assertEquals(List.of("[actionbar] Not ready yet."), pressZ());
    }

    private static List<String> pressZ() {
        // Draining first means the returned list holds only the lines this one key press produced.
        StandInLauncher.told();
        StandInLauncher.pressKey(ModKeys.USE_FORM);
        return StandInLauncher.told();
    }
}
