package com.quavovia.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.quavovia.client.SwordDraw;
import com.quavovia.data.Breathing;
import com.quavovia.data.Family;
import com.quavovia.data.PlayerData;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Nichirin Blade — a diamond-tier sword whose damage follows its grade (0 to {@link #MAX_GRADE}).
 * The first time a player with a breathing selects an uncolored blade, that breathing (and the
 * player's family, if any) is stamped into the stack NBT and colors the blade.
 *
 * <p><b>Guard:</b> {@link UseAnim#NONE}. While right-click is held the user gets Resistance
 * {@link #GUARD_AMPLIFIER} for {@link #GUARD_REFRESH} ticks, reapplied every use tick; releasing
 * removes that guard effect.
 */
public class NichirinSwordItem extends SwordItem {

    /**
     * These keys are what the NBT written by setGrade and the inventory tick is read back under;
     * renaming one orphans blades that are already stamped.
     */
    public static final String TAG_FAMILY = "Family";
    public static final String TAG_BREATHING = "Breathing";
    public static final String TAG_GRADE = "Grade";

    /**
     * GRADE_DAMAGE must hold MAX_GRADE + 1 entries, one per grade from 0 to MAX_GRADE, or
     * getAttackDamage indexes past its end.
     */
    public static final int MAX_GRADE = 4;
    public static final int UNCOLORED = 0x9C9C9C;

    /** Per-grade weapon damage, indexed by grade. */
    private static final double[] GRADE_DAMAGE = {7.0, 8.0, 9.0, 10.0, 12.0};

    /** Resistance amplifier applied while guarding. */
    public static final int GUARD_AMPLIFIER = 2;
    /** Duration in ticks of the guard effect, reapplied every use tick while held. */
    public static final int GUARD_REFRESH = 6;

    public NichirinSwordItem(Item.Properties props) {
        // The -2.4f here must stay in step with the -2.4 in getAttributeModifiers, which replaces
        // the main-hand modifiers.
        super(Tiers.DIAMOND, 3, -2.4f, props);
    }

    public static int getGrade(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reads as grade 0. The value is bounded by 0 and MAX_GRADE so that it
        // always indexes GRADE_DAMAGE.
        return tag == null ? 0 : Mth.m_14045_(tag.m_128451_(TAG_GRADE), 0, MAX_GRADE);
    }

    public static double getAttackDamage(ItemStack stack) {
        return GRADE_DAMAGE[getGrade(stack)];
    }

    public static void setGrade(ItemStack stack, int grade) {
        // The same bounds apply on write, so an out-of-range grade is never stored.
        stack.m_41784_().m_128405_(TAG_GRADE, Mth.m_14045_(grade, 0, MAX_GRADE));
    }

    @Nullable
    public static Family getFamily(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? null : Family.byId(tag.m_128461_(TAG_FAMILY));
    }

    @Nullable
    public static Breathing getBreathing(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return null;
        }
        // A Breathing tag takes priority over the family's breathing.
        Breathing breathing = Breathing.byId(tag.m_128461_(TAG_BREATHING));
        if (breathing != null) {
            return breathing;
        }
        // No breathing tag: fall back to the stamped family's breathing.
        Family family = getFamily(stack);
        return family == null ? null : family.breathing();
    }

    /** Blade hue: the family's color if one is stamped, else the breathing's gauge color, else grey. */
    public static int getBladeColor(ItemStack stack) {
        Family family = getFamily(stack);
        Breathing breathing = getBreathing(stack);
        // Family wins over breathing. It receives the breathing resolved above, which may itself
        // come from the family.
        if (family != null) {
            return family.bladeColor(breathing);
        }
        // The mask keeps only the low 24 bits of the gauge color.
        return breathing == null ? UNCOLORED : breathing.gaugeColor() & 0xFFFFFF;
    }

    /**
     * Style of a grade-4 blade: 0 below grade 4 or without a breathing, otherwise a per-breathing
     * index from 1 to 13.
     */
    public static int styleIndex(ItemStack stack) {
        if (getGrade(stack) < MAX_GRADE) {
            return 0;
        }
        Breathing breathing = getBreathing(stack);
        if (breathing == null) {
            return 0;
        }
        return switch (breathing) {
            case WATER -> 1;
            case THUNDER -> 2;
            case BEAST -> 3;
            case INSECT -> 4;
            case MIST -> 5;
            case LOVE -> 6;
            case SERPENT -> 7;
            case WIND -> 8;
            case STONE -> 9;
            case FLAME -> 10;
            case SOUND -> 11;
            case FLOWER -> 12;
            case SUN -> 13;
            // Breathings not listed above get style 0, the same as an unstyled blade.
            default -> 0;
        };
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND) {
            return super.getAttributeModifiers(slot, stack);
        }
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // Replaces the parent's main-hand modifiers so attack damage follows the grade.
        builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_,
                "Weapon modifier", GRADE_DAMAGE[getGrade(stack)] - 1.0, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_,
                "Weapon modifier", -2.4, AttributeModifier.Operation.ADDITION));
        return builder.build();
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 72000 ticks is one hour at 20 ticks per second, so the guard lasts as long as the button
        // is held.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the main hand can start a guard; off-hand use hands the stack back without starting
        // use.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Start holding the guard.
        player.m_6672_(hand);
        if (!level.f_46443_) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.7f, 1.3f);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (level.f_46443_) {
            return;
        }
        // Keep the guard's Resistance topped up while the use button is held.
        user.m_7292_(new MobEffectInstance(MobEffects.f_19606_, GUARD_REFRESH, GUARD_AMPLIFIER,
                false, false, true));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (level.f_46443_) {
            return;
        }
        // Drop the guard's own Resistance on release; stronger or longer instances are left alone.
        MobEffectInstance current = user.m_21124_(MobEffects.f_19606_);
        // Any Resistance at GUARD_AMPLIFIER with GUARD_REFRESH ticks or fewer left is removed
        // here, whatever applied it.
        if (current != null && current.m_19564_() == GUARD_AMPLIFIER && current.m_19557_() <= GUARD_REFRESH) {
            user.m_21195_(MobEffects.f_19606_);
        }
    }

    /** Whether the entity is currently holding up a Nichirin blade guard. */
    public static boolean isGuarding(LivingEntity e) {
        // This checks the item currently in use, not the main-hand slot, so it is true only while
        // a guard is being held.
        return e.m_6117_() && e.m_21211_().m_41720_() instanceof NichirinSwordItem;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SwordDraw.EXTENSIONS);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (level.f_46443_ || !selected || !(entity instanceof Player player)) {
            return;
        }
        // A stack that carries only a Family tag whose family has a breathing already counts as
        // colored through getBreathing's fallback, so it is never restamped.
        if (getBreathing(stack) != null) {
            return; // already colored
        }
        Family family = PlayerData.getFamily(player);
        Breathing breathing = PlayerData.getBreathing(player);
        if (breathing == null && family != null) {
            breathing = family.breathing(); // fall back to the family's breathing
        }
        if (breathing == null) {
            return; // no breathing yet: the blade stays uncolored
        }
        // Family is written before Breathing; getBladeColor then prefers the family's color.
        if (family != null) {
            stack.m_41784_().m_128359_(TAG_FAMILY, family.id());
        }
        stack.m_41784_().m_128359_(TAG_BREATHING, breathing.id());
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 1.2f);
        player.m_5661_(Component.m_237110_("message.quavovia.sword_colored",
                Component.m_237115_(breathing.translationKey())), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("tooltip.quavovia.grade",
                        Component.m_237115_("grade.quavovia." + getGrade(stack)))
                .m_130940_(ChatFormatting.GOLD));
        getFamily(stack);
        Breathing breathing = getBreathing(stack);
        if (breathing == null) {
            tooltip.add(Component.m_237115_("tooltip.quavovia.uncolored")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237110_("tooltip.quavovia.breathing",
                            Component.m_237115_(breathing.translationKey()))
                    .m_130940_(ChatFormatting.AQUA));
        }
        // This uses the same threshold as styleIndex, so the red-blade line appears exactly when a
        // style can be nonzero.
        if (getGrade(stack) >= MAX_GRADE) {
            tooltip.add(Component.m_237115_("tooltip.quavovia.red_blade")
                    .m_130940_(ChatFormatting.RED));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }
}
