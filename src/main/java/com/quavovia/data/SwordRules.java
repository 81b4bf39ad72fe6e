package com.quavovia.data;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

/**
 * Gamerules controlling which items can drive the breathing system
 * and how much damage non-Nichirin attacks deal:
 *
 * <ul>
 *   <li>{@code krdsBreathingAnySword}  — any sword works</li>
 *   <li>{@code krdsBreathingAnyWeapon} — any item with attack damage works (swords included)</li>
 *   <li>{@code krdsBreathingBareHands} — an empty hand works</li>
 *   <li>{@code krdsOtherWeaponDamage}  — % applied to the damage of non-Nichirin hits</li>
 * </ul>
 */
public final class SwordRules {

    public static GameRules.Key<GameRules.BooleanValue> ANY_SWORD;
    public static GameRules.Key<GameRules.BooleanValue> ANY_WEAPON;
    public static GameRules.Key<GameRules.BooleanValue> BARE_HANDS;
    public static GameRules.Key<GameRules.IntegerValue> OTHER_DAMAGE;

    /** Base damage for bare hands and minimum base for other non-Nichirin items. */
    public static final double BARE_HAND_BASE = 5.0;

    /**
     * Distinct powers of two, so they combine into a mask from 0 to 7.
     */
    public static final int BIT_SWORD  = 1;
    public static final int BIT_WEAPON = 2;
    public static final int BIT_BARE   = 4;

    /**
     * The keys stay null until this runs, so mask and baseDamage need it first.
     */
    public static void register() {
        ANY_SWORD  = GameRules.m_46189_("krdsBreathingAnySword",  GameRules.Category.PLAYER,
                GameRules.BooleanValue.m_46250_(false));
        ANY_WEAPON = GameRules.m_46189_("krdsBreathingAnyWeapon", GameRules.Category.PLAYER,
                GameRules.BooleanValue.m_46250_(false));
        BARE_HANDS = GameRules.m_46189_("krdsBreathingBareHands", GameRules.Category.PLAYER,
                GameRules.BooleanValue.m_46250_(false));
        OTHER_DAMAGE = GameRules.m_46189_("krdsOtherWeaponDamage", GameRules.Category.PLAYER,
                GameRules.IntegerValue.m_46312_(70));
    }

    /** Combined allowance mask for breathing items. */
    public static int mask(Level level) {
        GameRules r = level.m_46469_();
        return (r.m_46207_(ANY_SWORD)  ? BIT_SWORD  : 0)
             | (r.m_46207_(ANY_WEAPON) ? BIT_WEAPON : 0)
             | (r.m_46207_(BARE_HANDS) ? BIT_BARE   : 0);
    }

    public static boolean isWeapon(ItemStack stack) {
        // Empty stacks are never weapons. A weapon is anything whose main-hand modifiers include
        // attack damage.
        return !stack.m_41619_() && stack.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_);
    }

    /** Whether the given item is allowed to drive breathings under the current mask. */
    public static boolean allowed(int mask, ItemStack stack) {
        // Nichirin swords are checked first and pass under every mask, including 0.
        if (stack.m_41720_() instanceof NichirinSwordItem) return true;
        if (stack.m_41619_())                           return (mask & BIT_BARE) != 0;
        // The any-weapon rule covers swords too, so either bit lets a plain sword through.
        if (stack.m_41720_() instanceof SwordItem)      return (mask & (BIT_SWORD | BIT_WEAPON)) != 0;
        return isWeapon(stack) && (mask & BIT_WEAPON) != 0;
    }

    public static boolean allowed(Player p) {
        return allowed(mask(p.m_9236_()), p.m_21205_());
    }

    /**
     * Damage used for breathing hits, given the attacker.
     * Nichirin: sword damage plus strength bonus. Other items: the larger of 5 and
     * the attack damage attribute, scaled by {@code krdsOtherWeaponDamage} (%).
     * Bare hands: 5 × that %.
     */
    public static double baseDamage(Player p) {
        ItemStack stack = p.m_21205_();
        if (stack.m_41720_() instanceof NichirinSwordItem) {
            // A player without the capability gets no strength bonus.
            double str = ModCapabilities.get(p).resolve().map(StatLogic::strengthBonus).orElse(0f);
            return NichirinSwordItem.getAttackDamage(stack) + str;
        }
        double pct = p.m_9236_().m_46469_().m_46215_(OTHER_DAMAGE) / 100.0;
        double base = stack.m_41619_()
                ? BARE_HAND_BASE
                : Math.max(BARE_HAND_BASE, p.m_21133_(Attributes.f_22281_));
        // A negative gamerule value clamps to 0 damage. For example, at 70%, attack damage 7 gives
        // 7 × 0.7 = 4.9, and bare hands give 5 × 0.7 = 3.5.
        return base * Math.max(0.0, pct);
    }

    // --- sync: resync all players when the mask changes (checked every 40 ticks) ---
    private static int lastMask = -1;

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each tick is counted once.
        if (event.phase != TickEvent.Phase.END) return;
        // A gamerule change reaches clients up to 40 ticks late.
        if (event.getServer().m_129921_() % 40 != 0) return;
        int m = mask(event.getServer().m_129783_());
        // lastMask starts at -1, which no real mask (0–7) equals, so the first check after startup
        // always syncs.
        if (m == lastMask) return;
        lastMask = m;
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            ModNetwork.sync(p);
        }
    }

    private SwordRules() {}
}
