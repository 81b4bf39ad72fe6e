// Plain stand-in for net.minecraft.world.entity.player.Player, written for this project.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0f);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; }

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    /**
     * Fixed at standing height here; Minecraft's is lower when crouching or swimming.
     */
    @Override
    public float m_20192_() { return 1.62f; }

    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }
    public Abilities m_150110_() { return abilities; }
    public Abilities getAbilities() { return m_150110_(); }
    public FoodData m_36324_() { return f_36097_; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    public abstract boolean m_7500_();

    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_) {
            f_36097_.m_38703_(exhaustion);
        }
    }

    /** Shown on the player's screen; a plain player shows nothing, ServerPlayer keeps it. */
    public void m_5661_(Component message, boolean actionBar) {}

    // -- equipment lives in the inventory ---------------------------------------

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    /**
     * Only stores the stack here; Minecraft's also runs its equip handling and sound.
     */
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // No ItemTossEvent or pickup delay here, unlike Forge.
        if (stack.m_41619_() || m_9236_().f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_20256_(m_20154_().m_82490_(0.3));
        m_9236_().m_7967_(item);
        return item;
    }

    // -- combat -------------------------------------------------------------------

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /** A melee hit: AttackEntityEvent first (cancelable), then the hit with the attack damage. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        // Unlike Minecraft's, no attack-cooldown scaling, critical, sweep, enchantment bonus or
        // exhaustion applies, and knockback is always 0.4.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
            target.m_147240_(0.4, Math.sin(Math.toRadians(m_146908_())), -Math.cos(Math.toRadians(m_146908_())));
        }
    }
    public void attack(Entity target) { m_5706_(target); }

    /** Right-click on an entity. */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        return entity.m_6096_(this, hand);
    }

    /**
     * Unlike Minecraft's, food data is never ticked here, so hunger neither heals nor starves the
     * player.
     */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        inventory.m_36068_();
        cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * Only the selected slot is saved here; Minecraft's also saves the inventory, abilities and
     * food.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
