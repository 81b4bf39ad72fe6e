/*
 * Checks two mob effects by recording the magic damage a watched entity takes, and checks one
 * brewing recipe. The listener registered in boot appends to the shared static MAGIC_HITS list
 * only while the static watched field points at an entity. hitsFrom sets watched, clears the list,
 * applies the effect, ticks through the whole duration, then unsets watched and returns a copy.
 * Because both statics are shared, hitsFrom calls must not overlap.
 */
package com.quavovia.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.item.FreshPlayer;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** D6: wisteria poison and crack effects, and the wisteria potion brewing recipe. */
class WisteriaAndCrackTest {

    /** Magic damage each watched entity took, in order. */
    private static LivingEntity watched;
    /**
     * Only the boot listener fills this, in the order the hurt events arrive. Each hitsFrom call
     * clears it first, so it never carries hits from an earlier call.
     */
    private static final List<Float> MAGIC_HITS = new ArrayList<>();

    @BeforeAll
    static void boot() {
        StandInLauncher.boot();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent e) -> {
            // Both checks must pass: the hurt entity must be the watched one, and the damage must
            // be of the magic type. At LOWEST priority the amount recorded is what remains after
            // the listeners at higher priorities have run.
            if (e.getEntity() == watched && e.getSource().m_276093_(DamageTypes.f_268515_)) MAGIC_HITS.add(e.getAmount());
        });
    }

    /** The magic hits the entity takes while the effect runs its whole duration. */
    private static List<Float> hitsFrom(LivingEntity e, MobEffect effect, int duration, int amplifier) {
        watched = e;
        MAGIC_HITS.clear();
        e.m_7292_(new MobEffectInstance(effect, duration, amplifier));
        // Ticking one past the duration gives the effect's last tick a chance to run before the
        // hits are read.
        StandInLauncher.tick(duration + 1);
        watched = null;
        // The copy keeps the returned list fixed when a later call clears MAGIC_HITS.
        return List.copyOf(MAGIC_HITS);
    }

    private static <T extends LivingEntity> T spawn(EntityType<T> type) {
        ServerPlayer p = StandInLauncher.player();
        T e = type.m_20615_(p.m_284548_());
        e.m_7678_(p.m_20185_() + 6, p.m_20186_(), p.m_20189_(), 0f, 0f);
        p.m_284548_().m_7967_(e);
        return e;
    }

    /** D6: wisteria poison hurts a demon 2 × (amplifier + 1) each second and leaves a human alone. */
    @Test
    void wisteriaPoisonHurtsOnlyDemons() {
        FreshPlayer.fresh();
        LivingEntity demon = spawn(ModEntities.DEMON.get());
        // With amplifier 1 the documented rule gives 2 × (1 + 1) = 4 a hit, and the 41 ticks are
        // expected to hold two such hits.
        assertEquals(List.of(4f, 4f), hitsFrom(demon, ModEffects.WISTERIA_POISON.get(), 41, 1));
        LivingEntity villager = spawn(EntityType.f_20492_);
        assertEquals(List.of(), hitsFrom(villager, ModEffects.WISTERIA_POISON.get(), 41, 1));
        // Both mobs are removed so they do not stay in the world for later tests.
        demon.m_146870_();
        villager.m_146870_();
    }

    /** D6: crack deals 1 at an interval of 50 ticks halved per amplifier. */
    @Test
    void crackHurtsFasterAtHigherAmplifier() {
        ServerPlayer p = FreshPlayer.fresh();
        // Amplifier 0 keeps the 50-tick interval, so 101 ticks hold two hits. Amplifier 2 halves
        // it twice, so 37 ticks hold three.
        assertEquals(List.of(1f, 1f), hitsFrom(p, ModEffects.CRACK.get(), 101, 0));
        assertEquals(List.of(1f, 1f, 1f), hitsFrom(p, ModEffects.CRACK.get(), 37, 2));
        // The crack hits hurt the player, so health is refilled to keep the next test from
        // starting hurt.
        p.m_21153_(p.m_21233_());
    }

    /** D6: brewing an awkward potion with a wisteria flower makes the wisteria potion, keeping the bottle kind. */
    @Test
    void wisteriaBrewsIntoWisteriaPotion() {
        ItemStack wisteria = new ItemStack(ModItems.WISTERIA.get());
        ItemStack splash = BrewingRecipeRegistry.getOutput(
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43602_), wisteria);
        assertTrue(splash.m_150930_(Items.f_42736_));
        assertSame(ModEffects.WISTERIA_POTION.get(), PotionUtils.m_43579_(splash));
        // The two negative checks show that both the base potion used above and the wisteria
        // flower are needed. A different base, or a different ingredient, gives no output.
        assertTrue(BrewingRecipeRegistry.getOutput(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43598_),
                wisteria).m_41619_());
        assertTrue(BrewingRecipeRegistry.getOutput(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_),
                new ItemStack(Items.f_42416_)).m_41619_());
    }
}
