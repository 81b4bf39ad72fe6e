// Plain stand-in for net.minecraft.world.item.ItemStack, written for this project.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public Item getItem() {
        return m_41720_();
    }

    /** is */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tag) {
        return m_41720_().tags().contains(tag);
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow */
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    /** shrink */
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_();
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return m_41656_(a, b) && java.util.Objects.equals(a.tag, b.tag);
    }

    /** matches: same item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** setDamageValue */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** enchant: adds an entry to the "Enchantments" list of the tag. */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_("Enchantments")) {
            root.m_128365_("Enchantments", new ListTag());
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment)));
        // Stored as an int here; Minecraft's stores the level as a short.
        entry.m_128405_("lvl", level);
        root.m_128437_("Enchantments", 10).add(entry);
    }

    /** getEnchantmentTags */
    public ListTag m_41785_() {
        return tag == null ? new ListTag() : tag.m_128437_("Enchantments", 10);
    }

    /** isEnchanted */
    public boolean m_41793_() {
        return m_41785_().size() > 0;
    }

    /** Level of the enchantment in this stack's tag, 0 when it has none. */
    public int getEnchantmentLevel(Enchantment enchantment) {
        String id = String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment));
        ListTag list = m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (id.equals(entry.m_128461_("id"))) {
                // Not clamped here; Minecraft's clamps the read level to 0-255.
                return entry.m_128451_("lvl");
            }
        }
        return 0;
    }

    /** getAttributeModifiers: the item's modifiers for the slot, after ItemAttributeModifierEvent. */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // Unlike Minecraft's, any AttributeModifiers list in the stack's tag is ignored; only the
        // item's own modifiers go to the event.
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot,
                m_41720_().getAttributeModifiers(slot, this));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /** getHoverName */
    public Component m_41786_() {
        // A custom name in the tag's display compound is ignored here, unlike Minecraft's.
        return m_41720_().m_7626_(this);
    }

    /** use */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** finishUsingItem */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** onUseTick */
    public void m_41731_(Level level, LivingEntity entity, int remaining) {
        m_41720_().m_5929_(level, entity, this, remaining);
    }

    /** releaseUsing */
    public void m_41674_(Level level, LivingEntity entity, int timeLeft) {
        m_41720_().m_5551_(this, level, entity, timeLeft);
    }

    /** inventoryTick */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (!m_41619_()) {
            m_41720_().m_6883_(this, level, entity, slot, selected);
        }
    }

    /** getUseDuration */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
