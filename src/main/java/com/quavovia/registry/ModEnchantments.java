package com.quavovia.registry;

import com.quavovia.item.DemonArmorItem;
import com.quavovia.item.DemonWeaponItem;
import com.quavovia.item.NichirinSwordItem;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Slayer enchantments + their effect helpers.
 *
 * <p>Nichirin swords get two offensive enchants, any armor can take TOUGHNESS and
 * VITALITY, and demon gear gets two categories (weapon → vampirism/venom,
 * armor → frenzy/steel-skin). This class holds the enchants and their constants.</p>
 */
public final class ModEnchantments {
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "quavovia");

    /* ---- categories ---- */
    public static final EnchantmentCategory NICHIRIN = EnchantmentCategory.create(
            "KRDS_NICHIRIN", item -> item instanceof NichirinSwordItem);
    /**
     * Each category admits only items of its class, so subclasses of these items also accept the
     * enchantments.
     */
    public static final EnchantmentCategory DEMON_WEAPON = EnchantmentCategory.create(
            "KRDS_DEMON_WEAPON", item -> item instanceof DemonWeaponItem);
    public static final EnchantmentCategory DEMON_ARMOR = EnchantmentCategory.create(
            "KRDS_DEMON_ARMOR", item -> item instanceof DemonArmorItem);

    /**
     * Order matters only for iteration; onItemAttributes keeps its own HEAD 0 to FEET 3 index for
     * VITALITY_IDS.
     */
    static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Simple enchant with a tunable cost and max level. */
    static class Simple extends Enchantment {
        final int max, base, per;
        Simple(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots,
                int max, int base, int per) {
            super(rarity, category, slots);
            this.max = max; this.base = base; this.per = per;
        }
        @Override public int m_6586_() { return max; }
        /**
         * Linear in level. DEMON_SLAYING at level 3 gives 5 + 2 * 8 = 21.
         */
        @Override public int m_6183_(int lv) { return base + (lv - 1) * per; }
        /**
         * Always 25 above m_6183_, so DEMON_SLAYING at level 3 gives 46.
         */
        @Override public int m_6175_(int lv) { return m_6183_(lv) + 25; }
    }

    /* ---- enchantments ---- */
    public static final RegistryObject<Enchantment> DEMON_SLAYING = ENCHANTMENTS.register("demon_slaying",
            () -> new Simple(Enchantment.Rarity.UNCOMMON, NICHIRIN,
                    new EquipmentSlot[]{EquipmentSlot.MAINHAND}, 5, 5, 8));
    public static final RegistryObject<Enchantment> TOTAL_CONCENTRATION = ENCHANTMENTS.register("total_concentration",
            () -> new Simple(Enchantment.Rarity.RARE, NICHIRIN,
                    new EquipmentSlot[]{EquipmentSlot.MAINHAND}, 3, 10, 10));
    public static final RegistryObject<Enchantment> TOUGHNESS = ENCHANTMENTS.register("toughness",
            () -> new Simple(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, ARMOR, 4, 3, 8));
    public static final RegistryObject<Enchantment> VITALITY = ENCHANTMENTS.register("vitality",
            () -> new Simple(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR, ARMOR, 3, 8, 10));
    public static final RegistryObject<Enchantment> VAMPIRISM = ENCHANTMENTS.register("vampirism",
            () -> new Simple(Enchantment.Rarity.UNCOMMON, DEMON_WEAPON,
                    new EquipmentSlot[]{EquipmentSlot.MAINHAND}, 3, 6, 10));
    public static final RegistryObject<Enchantment> VENOM = ENCHANTMENTS.register("venom",
            () -> new Simple(Enchantment.Rarity.UNCOMMON, DEMON_WEAPON,
                    new EquipmentSlot[]{EquipmentSlot.MAINHAND}, 5, 5, 8));
    public static final RegistryObject<Enchantment> FRENZY = ENCHANTMENTS.register("frenzy",
            () -> new Simple(Enchantment.Rarity.RARE, DEMON_ARMOR, ARMOR, 3, 10, 10));
    public static final RegistryObject<Enchantment> STEEL_SKIN = ENCHANTMENTS.register("steel_skin",
            () -> new Simple(Enchantment.Rarity.UNCOMMON, DEMON_ARMOR, ARMOR, 5, 4, 8));

    /* ---- effect constants ---- */
    public static final float VAMPIRISM_PER_LEVEL = 3f;
    /**
     * Levels are summed over four slots, so 7 levels give 0.42 and the 0.45 cap applies from 8
     * levels (0.48).
     */
    public static final float STEEL_SKIN_PER_LEVEL = 0.06f;   // 6% / level
    public static final float STEEL_SKIN_CAP = 0.45f;
    public static final float DEMON_SLAYING_PER_LEVEL = 1.5f; // + dmg / level
    /**
     * At the registered max of 3 the multiplier is 0.7. The 0.1 floor in breathCostMult only
     * matters above level 9.
     */
    public static final float CONCENTRATION_PER_LEVEL = 0.10f;// -10% breath cost / level
    public static final float TOUGHNESS_PER_LEVEL = 0.04f;    // 4% reduction per level, summed over armor
    /**
     * The cap is reached at exactly 10 summed levels (10 * 0.04). Four pieces at level 4 would
     * give 16 without it.
     */
    public static final float TOUGHNESS_CAP = 0.40f;
    public static final double VITALITY_PER_LEVEL = 2.0;      // + max health per level

    /** Sum of an enchantment level across all four armor slots. */
    public static int totalArmorLevel(LivingEntity e, Enchantment ench) {
        int total = 0;
        // Each slot adds its own stack's level, so the result ranges from 0 to four times the
        // per-piece level.
        for (EquipmentSlot s : ARMOR) total += e.m_6844_(s).getEnchantmentLevel(ench);
        return total;
    }

    /** Damage-reduction fraction from Steel Skin across equipped armor. */
    public static float steelSkinReduction(LivingEntity e) {
        int lv = totalArmorLevel(e, STEEL_SKIN.get());
        // For example, two pieces at level 2 give 4 * 0.06 = 0.24.
        return Math.min(STEEL_SKIN_CAP, lv * STEEL_SKIN_PER_LEVEL);
    }

    /** Extra damage from Demon Slaying on the given weapon. */
    public static float demonSlayingBonus(ItemStack weapon) {
        // Returns 0 when m_41619_ is true, before any level lookup. Level 4 otherwise gives 4 *
        // 1.5 = 6.0 bonus damage.
        if (weapon.m_41619_()) return 0f;
        int lv = weapon.getEnchantmentLevel(DEMON_SLAYING.get());
        return lv * DEMON_SLAYING_PER_LEVEL;
    }

    /** Breath-cost multiplier from Total Concentration on the main-hand item. */
    public static float breathCostMult(LivingEntity e) {
        int lv = e.m_21205_().getEnchantmentLevel(TOTAL_CONCENTRATION.get());
        // Reads only the m_21205_ stack, so the enchantment does nothing on an off-hand item.
        return Math.max(0.1f, 1f - lv * CONCENTRATION_PER_LEVEL);
    }

    /** Damage-reduction fraction from Toughness across all equipped armor. */
    public static float toughnessReduction(LivingEntity e) {
        int total = 0;
        for (EquipmentSlot s : ARMOR) total += e.m_6844_(s).getEnchantmentLevel(TOUGHNESS.get());
        // Same sum as totalArmorLevel with TOUGHNESS; any change to slot handling belongs in both.
        return Math.min(TOUGHNESS_CAP, total * TOUGHNESS_PER_LEVEL);
    }

    /** Stable per-slot modifier UUIDs so the Vitality health bonus doesn't stack. */
    static final UUID[] VITALITY_IDS = {
            UUID.fromString("3c7b1f2e-5a64-4d1e-9a0b-7e2f1c0d4a11"),
            UUID.fromString("3c7b1f2e-5a64-4d1e-9a0b-7e2f1c0d4a12"),
            UUID.fromString("3c7b1f2e-5a64-4d1e-9a0b-7e2f1c0d4a13"),
            UUID.fromString("3c7b1f2e-5a64-4d1e-9a0b-7e2f1c0d4a14")};

    /**
     * Adds the Vitality max-health bonus as an attribute modifier this armor piece
     * grants while it sits in its own armor slot.
     */
    public static void onItemAttributes(ItemAttributeModifierEvent e) {
        // idx selects the matching entry of VITALITY_IDS, so this mapping and that array's order
        // must agree.
        int idx = switch (e.getSlotType()) {
            case HEAD -> 0; case CHEST -> 1; case LEGS -> 2; case FEET -> 3; default -> -1; };
        // Hand slots map to -1 and get no bonus.
        if (idx < 0) return;
        ItemStack stack = e.getItemStack();
        // The event fires for every slot a stack is checked in. This check keeps the bonus to
        // armor worn in the slot it was made for.
        if (!(stack.m_41720_() instanceof ArmorItem armor)
                || armor.m_40402_() != e.getSlotType()) return;
        int lv = stack.getEnchantmentLevel(VITALITY.get());
        if (lv <= 0) return;
        // For example, level 3 adds 3 * 2.0 = 6.0 through ADDITION, with a separate modifier per
        // slot.
        e.addModifier(Attributes.f_22276_,
                new AttributeModifier(
                        VITALITY_IDS[idx], "krds vitality", lv * VITALITY_PER_LEVEL,
                        AttributeModifier.Operation.ADDITION));
    }

    private ModEnchantments() {}
}
