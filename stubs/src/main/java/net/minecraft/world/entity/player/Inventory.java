// Plain stand-in for net.minecraft.world.entity.player.Inventory, written for this project.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), then 4 armour slots and the offhand. */
public class Inventory {
    public final List<ItemStack> f_35974_ = filled(36);
    public final List<ItemStack> f_35975_ = filled(4);
    public final List<ItemStack> f_35976_ = filled(1);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    /**
     * Unlike Minecraft's, there is no hotbar check, so a selected index from 9 to 35 returns that
     * main slot instead of the empty stack.
     */
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    /**
     * Slots 41 and up throw here and in m_6836_, where Minecraft's returns the empty stack or
     * ignores the set.
     */
    public ItemStack m_8020_(int slot) {
        if (slot < 36) return f_35974_.get(slot);
        if (slot < 40) return f_35975_.get(slot - 36);
        return f_35976_.get(slot - 40);
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) f_35975_.set(slot - 36, stack);
        else f_35976_.set(slot - 40, stack);
    }

    /** Merges into matching stacks, then fills empty main slots; the stack shrinks by what went in. */
    public boolean m_36054_(ItemStack stack) {
        // Unlike Minecraft's, no stack first tops up the selected slot or the offhand.
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack here = f_35974_.get(i);
            if (!here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                int move = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                if (move > 0) {
                    here.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(move);
                f_35974_.set(i, put);
                stack.m_41774_(move);
            }
        }
        return stack.m_41613_() < before;
    }

    public int m_18947_(Item item) {
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (!s.m_41619_() && s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }
    public int countItem(Item item) { return m_18947_(item); }

    /** tick: each stack's inventoryTick, selected for the held hotbar slot's index in each list. */
    public void m_36068_() {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
    }

    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
    }
}
