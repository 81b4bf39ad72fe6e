/*
 * Holds the fixed Demon Forge recipe list and the server-side craft step that checks and spends a
 * player's materials. RECIPES is built once when the class loads, from ten written-out recipes
 * followed by four generated recipes per DemonOutfit, and callers pick a recipe only by its index,
 * so changing the order changes what an index crafts. craft runs its checks in a fixed order
 * (index, demon, nearby forge, blood art, materials) and removes costs and gives the result only
 * after all of them pass, so a failed craft takes nothing.
 */
package com.quavovia.item;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** 
  * Server-side crafting at the Demon Forge. */
public final class DemonForgeLogic {

    /** One ingredient line in a recipe. */
    public record Cost(Supplier<Item> item, int count) {
    }

    /**
     * A null art means any demon may craft the recipe, and the two-argument constructor builds
     * that case; otherwise artOk passes only a demon whose blood art is that exact value.
     */
    public record Recipe(Supplier<Item> result, List<Cost> costs, @Nullable BloodArt art) {
        public Recipe(Supplier<Item> result, List<Cost> costs) {
            this(result, costs, null);
        }
    }

    /** Every craftable thing with its costs. Human blood is the base cost, higher tiers add rich 
      * blood. */
    public static final List<Recipe> RECIPES = concat(List.of(
            new Recipe(() -> ModItems.DEMON_CLAWS.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 4),
                            new Cost(() -> Items.f_42416_, 2))),
            new Recipe(() -> ModItems.BLOOD_SICKLE.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 6),
                            new Cost(() -> ModItems.RICH_BLOOD.get(), 1),
                            new Cost(() -> Items.f_42416_, 3))),
            new Recipe(() -> ModItems.BONE_CLEAVER.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 8),
                            new Cost(() -> ModItems.RICH_BLOOD.get(), 2),
                            new Cost(() -> Items.f_42262_, 3))),
            new Recipe(() -> ModItems.KAIGAKU_SWORD.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 10),
                            new Cost(() -> ModItems.RICH_BLOOD.get(), 3),
                            new Cost(() -> Items.f_42416_, 4)),
                    BloodArt.BLACK_THUNDER),
            new Recipe(() -> ModItems.DOMA_FANS.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 10),
                            new Cost(() -> ModItems.RICH_BLOOD.get(), 3),
                            new Cost(() -> Items.f_42417_, 6)),
                    BloodArt.ICE),
            new Recipe(() -> ModItems.KOKUSHIBO_SWORD.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 12),
                            new Cost(() -> ModItems.RICH_BLOOD.get(), 5),
                            new Cost(() -> Items.f_42416_, 6)),
                    BloodArt.MOON),
            new Recipe(() -> ModItems.DEMON_HELMET.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 3),
                            new Cost(() -> Items.f_42454_, 5))),
            new Recipe(() -> ModItems.DEMON_CHESTPLATE.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 6),
                            new Cost(() -> ModItems.RICH_BLOOD.get(), 1),
                            new Cost(() -> Items.f_42454_, 8))),
            new Recipe(() -> ModItems.DEMON_LEGGINGS.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 5),
                            new Cost(() -> Items.f_42454_, 7))),
            new Recipe(() -> ModItems.DEMON_BOOTS.get(),
                    List.of(new Cost(() -> ModItems.HUMAN_BLOOD.get(), 2),
                            new Cost(() -> Items.f_42454_, 4)))
    ), outfits());

    /**
     * Builds four recipes per outfit in HEAD, CHEST, LEGS, FEET order, following
     * DemonOutfit.values() order. Example: an upper outfit's chest costs 6 human blood, 2 rich
     * blood, 6 of f_42401_ and 3 of f_42454_, while its feet cost 2 human blood and 3 of f_42401_
     * with no rich blood.
     */
    private static List<Recipe> outfits() {
        List<Recipe> out = new ArrayList<>();
        for (DemonOutfit o : DemonOutfit.values()) {
            // Non-upper outfits get 0 here, so none of their pieces need rich blood; upper ones
            // pay 2 on the chest and 1 on the head and the legs.
            final int rich = o.upper ? 2 : 0;
            for (EquipmentSlot slot : new EquipmentSlot[] {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                    EquipmentSlot.FEET }) {
                List<Cost> c = new ArrayList<>();
                int i;
                switch (slot) {
                    case HEAD: i = 3; break;
                    case CHEST: i = 6; break;
                    case LEGS: i = 5; break;
                    default: i = 2; break;
                }
                final int blood = i;
                c.add(new Cost(() -> ModItems.HUMAN_BLOOD.get(), blood));
                if (rich > 0 && slot != EquipmentSlot.FEET)
                    c.add(new Cost(() -> ModItems.RICH_BLOOD.get(),
                            slot == EquipmentSlot.CHEST ? rich : 1));
                c.add(new Cost(() -> Items.f_42401_, slot == EquipmentSlot.FEET ? 3 : 6));
                if (slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS)
                    c.add(new Cost(() -> Items.f_42454_, 3));
                // ModItems.outfit(o, slot) runs only when the Supplier is called; List.copyOf
                // makes the cost list unmodifiable, and o.art carries over, so art-bound outfit
                // pieces need the matching blood art.
                out.add(new Recipe(() -> ModItems.outfit(o, slot), List.copyOf(c), o.art));
            }
        }
        return out;
    }

    /**
     * Entries of a come first, so the ten written-out recipes hold indexes 0 to 9, and List.copyOf
     * makes the combined list unmodifiable.
     */
    private static List<Recipe> concat(List<Recipe> a, List<Recipe> b) {
        List<Recipe> out = new ArrayList<>(a);
        out.addAll(b);
        return List.copyOf(out);
    }

    /**
     * BAD is returned only for an index outside RECIPES; NOT_NEAR and BAD are the results that
     * send the player no message.
     */
    public enum Result { OK, NOT_DEMON, NOT_NEAR, NEED_MATERIALS, WRONG_ART, BAD }

    /** Whether a demon with {@code have} may craft {@code r}; recipes without an art are open to all. */
    public static boolean artOk(@Nullable BloodArt have, Recipe r) {
        // The art is compared with ==, so a null have fails every recipe that names an art.
        // Example: a demon with ICE passes DOMA_FANS and every art-less recipe but fails
        // KAIGAKU_SWORD.
        return r.art() == null || r.art() == have;
    }

    /** Crafts {@code RECIPES.get(index)} for {@code p} if all checks pass. */
    public static Result craft(ServerPlayer p, int index) {
        // Checking the index first keeps RECIPES.get below from throwing on a bad index from the
        // caller.
        if (index < 0 || index >= RECIPES.size()) return Result.BAD;
        if (!DemonLogic.isDemonPlayer(p)) {
            p.m_5661_(Component.m_237115_("message.quavovia.forge_not_demon")
                    .m_130940_(ChatFormatting.RED), true);
            return Result.NOT_DEMON;
        }
        if (!HaoriLogic.nearBlock(p, ModBlocks.DEMON_FORGE.get()))
            return Result.NOT_NEAR;
        Recipe r = RECIPES.get(index);
        // If the capability is absent, art becomes null, which still passes art-less recipes.
        BloodArt art = ModCapabilities.get(p).resolve()
                .map(d -> d.bloodArt()).orElse(null);
        if (!artOk(art, r)) {
            // r.art() cannot be null here, because artOk only fails when the recipe names an art.
            p.m_5661_(Component.m_237110_("message.quavovia.forge_need_art",
                    Component.m_237115_(
                            r.art().translationKey()))
                    .m_130940_(ChatFormatting.RED), true);
            return Result.WRONG_ART;
        }
        // Every cost is checked before any is removed, so a shortfall on a later cost leaves the
        // inventory untouched; when f_35937_ is set, both steps are skipped and the result is
        // given for free.
        if (!p.m_150110_().f_35937_) {
            for (Cost c : r.costs()) if (p.m_150109_().m_18947_(c.item().get()) < c.count()) {
                p.m_5661_(Component.m_237115_("message.quavovia.forge_need")
                        .m_130940_(ChatFormatting.RED), true);
                return Result.NEED_MATERIALS;
            }
            for (Cost c : r.costs()) remove(p, s -> s.m_150930_(c.item().get()), c.count());
        }
        ItemStack out = new ItemStack(r.result().get());
        // When m_36054_ returns false, the crafted stack goes to m_36176_ instead.
        if (!p.m_150109_().m_36054_(out)) p.m_36176_(out, false);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_215740_,
                SoundSource.PLAYERS, 1f, 0.8f);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11671_,
                SoundSource.PLAYERS, 0.6f, 0.6f);
        return Result.OK;
    }

    /**
     * Walks slots from index 0 and reduces each matching stack through m_41774_ by min(count,
     * m_41613_()) until count reaches 0, so earlier slots are used first. Example: count 5 with
     * matching m_41613_() values of 3 then 4 removes 3, then 2. If fewer than count match, the
     * loop just ends with count above 0.
     */
    public static void remove(Player player, Predicate<ItemStack> match,
                              int count) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_() && count > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (match.test(s)) {
                int n = Math.min(count, s.m_41613_());
                s.m_41774_(n);
                count -= n;
            }
        }
    }

    private DemonForgeLogic() { }
}
