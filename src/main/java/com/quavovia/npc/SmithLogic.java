/*
 * Runs the smith's trades on the server. interact reads the player's SlayerData, passes it to
 * process, then sends one chat line prefixed with the smith's name and plays two sounds if a blade
 * was made or improved. process first checks slayer status, then either upgrades a held Nichirin
 * blade, which is capped at grade 4, gated by SlayerLogic.maxSwordGrade and priced by the current
 * grade, or forges a new blade for a player who has passed selection. Both materials are counted
 * before any are removed, so a shortfall leaves the inventory as it was.
 */
package com.quavovia.npc;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Smith logic: forging a first Nichirin blade and upgrading the held blade's
 * grade for scarlet iron ingots and scarlet crystals.
 */
public final class SmithLogic {

    /** Materials for forging a first blade. */
    public static final int NEW_SWORD_INGOTS = 3;
    public static final int NEW_SWORD_CRYSTALS = 1;

    /**
     * interact maps each result to exactly one chat message, and only UPGRADED and FORGED_NEW also
     * play sounds.
     */
    public enum Result { UPGRADED, FORGED_NEW, MAX_GRADE, RANK_TOO_LOW, NEED_MATERIALS, NOT_SLAYER, NOT_PASSED }

    /** [0-indexed current grade] -> ingots/crystals to reach grade+1. */
    public static int ingotCost(int currentGrade) { return 2 + currentGrade * 2; }   // 2,4,6,8
    public static int crystalCost(int currentGrade) { return 1 + currentGrade; }     // 1,2,3,4

    /** Rank needed for a target grade. */
    public static SlayerRank requiredRank(int targetGrade) {
        // In this class it only names the rank in the RANK_TOO_LOW message; the check in process
        // itself uses SlayerLogic.maxSwordGrade.
        return switch (targetGrade) {
            case 1 -> SlayerRank.KANOE;
            case 2 -> SlayerRank.TSUCHINOE;
            case 3 -> SlayerRank.KINOE;
            default -> SlayerRank.HASHIRA; // grade 4 and anything else
        };
    }

    public static Result interact(ServerPlayer player) {
        // A missing capability becomes null, which process reports as NOT_SLAYER.
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        Result r = process(player, d);
        Component msg = switch (r) {
            // The grade is read after process has raised it, so the message names the new grade.
            case UPGRADED -> Component.m_237110_(
                    "message.quavovia.smith_upgraded",
                    Component.m_237115_("grade.quavovia."
                            + NichirinSwordItem.getGrade(player.m_21205_())))
                    .m_130940_(ChatFormatting.GOLD);
            case FORGED_NEW -> Component.m_237115_(
                    "message.quavovia.smith_forged").m_130940_(ChatFormatting.GOLD);
            case MAX_GRADE -> Component.m_237115_("message.quavovia.smith_max");
            // RANK_TOO_LOW leaves the blade unchanged, so old grade + 1 is the grade that was
            // refused.
            case RANK_TOO_LOW -> Component.m_237110_(
                    "message.quavovia.smith_rank", Component.m_237115_(
                            requiredRank(NichirinSwordItem.getGrade(player.m_21205_()) + 1).translationKey()));
            case NEED_MATERIALS -> needMaterials(player);
            case NOT_SLAYER -> Component.m_237115_("message.quavovia.smith_not_slayer");
            case NOT_PASSED -> Component.m_237115_("message.quavovia.smith_not_passed");
        };
        player.m_213846_(Component.m_237115_("entity.quavovia.smith")
                .m_130946_(": ").m_7220_(msg));
        if (r == Result.UPGRADED || r == Result.FORGED_NEW) {
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11671_,
                    SoundSource.NEUTRAL, 1f, 1f);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12471_,
                    SoundSource.NEUTRAL, 1f, 1f);
        }
        return r;
    }

    /**
     * Makes the same branch choice as process: a held blade is quoted the upgrade cost for its
     * current grade (grade 2 asks for 6 ingots and 3 crystals), and anything else is quoted the
     * fixed new-blade cost.
     */
    private static Component needMaterials(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        if (held.m_41720_() instanceof NichirinSwordItem) {
            int g = NichirinSwordItem.getGrade(held);
            return Component.m_237110_("message.quavovia.smith_need",
                    ingotCost(g), crystalCost(g));
        }
        return Component.m_237110_("message.quavovia.smith_need_new",
                NEW_SWORD_INGOTS, NEW_SWORD_CRYSTALS);
    }

    /**
     * Consumes materials and either upgrades the held blade or forges a new one.
     */
    public static Result process(ServerPlayer player, SlayerData d) {
        // Null data and non-slayers are turned away before the held item is looked at.
        if (d == null || !d.isSlayer()) return Result.NOT_SLAYER;
        ItemStack held = player.m_21205_();

        if (held.m_41720_() instanceof NichirinSwordItem) {
            int g = NichirinSwordItem.getGrade(held);
            if (g >= 4) return Result.MAX_GRADE;
            // For example, a grade 2 blade is refused if the slayer's rank allows only grade 2 or
            // lower.
            if (g + 1 > SlayerLogic.maxSwordGrade(d.rank())) return Result.RANK_TOO_LOW;
            if (!take(player, ModItems.SCARLET_IRON_INGOT.get(), ingotCost(g),
                    ModItems.SCARLET_CRYSTAL.get(), crystalCost(g))) return Result.NEED_MATERIALS;
            NichirinSwordItem.setGrade(held, g + 1);
            // The damage value is reset to 0, so the upgraded blade comes back unworn.
            held.m_41721_(0);
            return Result.UPGRADED;
        }

        // Only reached when the main hand holds no Nichirin blade, so the selection check applies
        // to forging alone.
        if (!d.passedSelection()) return Result.NOT_PASSED;
        if (!take(player, ModItems.SCARLET_IRON_INGOT.get(), NEW_SWORD_INGOTS,
                ModItems.SCARLET_CRYSTAL.get(), NEW_SWORD_CRYSTALS)) return Result.NEED_MATERIALS;
        giveOrDrop(player, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        return Result.FORGED_NEW;
    }

    private static boolean take(Player player, Item a, int countA,
                                Item b, int countB) {
        if (player.m_150110_().f_35937_) return true; // creative forge is free
        // Both counts are checked before either removal, so a player short of one material loses
        // neither.
        if (player.m_150109_().m_18947_(a) < countA || player.m_150109_().m_18947_(b) < countB) return false;
        remove(player, a, countA);
        remove(player, b, countB);
        return true;
    }

    private static void remove(Player player, Item item, int count) {
        Inventory inv = player.m_150109_();
        // Walks the slots in order, shrinking matching stacks until count reaches 0. For example,
        // 4 ingots taken from stacks of 3 and 5 use 3 and then 1.
        for (int i = 0; i < inv.m_6643_() && count > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(item)) {
                int n = Math.min(count, s.m_41613_());
                s.m_41774_(n);
                count -= n;
            }
        }
    }

    public static void giveOrDrop(Player player, ItemStack stack) {
        // If the inventory cannot take the whole stack, the stack is dropped into the world at the
        // player.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    private SmithLogic() {}
}
