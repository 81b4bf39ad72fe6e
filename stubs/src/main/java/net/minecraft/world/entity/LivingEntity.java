// Plain stand-in for net.minecraft.world.entity.LivingEntity, written for this project.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorption;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected boolean f_20890_;
    public int f_20919_;
    protected float f_20898_;
    public boolean f_20911_;
    public int f_20913_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    public float f_20883_, f_20885_;
    public int hurtTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    // -- attributes and health --------------------------------------------------

    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public void m_21153_(float value) { this.health = Math.max(0f, Math.min(value, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float getMaxHealth() { return m_21233_(); }
    public float m_6103_() { return absorption; }
    public float getAbsorptionAmount() { return m_6103_(); }
    public void m_7911_(float value) { this.absorption = Math.max(0f, value); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    /**
     * Posts no heal event here; in Forge the amount first goes through LivingHealEvent, which may
     * change or cancel it.
     */
    public void m_5634_(float amount) {
        if (m_21223_() > 0) {
            m_21153_(m_21223_() + amount);
        }
    }
    public void heal(float amount) { m_5634_(amount); }

    public boolean m_21224_() { return m_21223_() <= 0; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; }

    // -- effects --------------------------------------------------------------------

    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    /**
     * Stores or merges the effect without events or attribute modifiers; the game posts effect
     * events and applies the effect's modifiers when it is added.
     */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        if (!m_7301_(effect)) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.m_19558_(effect);
    }

    public boolean m_7301_(MobEffectInstance effect) { return true; }

    @Override
    public boolean m_20145_() { return m_21023_(MobEffects.f_19609_); }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public boolean hasEffect(MobEffect effect) { return m_21023_(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return m_21124_(effect); }
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (!inst.m_19552_(this, () -> {})) {
                activeEffects.remove(inst.m_19544_());
            }
        }
    }

    // -- equipment ------------------------------------------------------------------

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    /** Applies the attribute modifiers of equipment that changed since the last tick. */
    protected void collectEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (!ItemStack.m_41728_(before, now)) {
                if (!before.m_41619_()) attributes.m_22161_(before.m_41638_(slot));
                if (!now.m_41619_()) attributes.m_22178_(now.m_41638_(slot));
                lastEquipment.put(slot, now.m_41777_());
            }
        }
    }

    // -- using items and swinging ---------------------------------------------------

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            f_20935_ = stack;
            f_20936_ = stack.m_41779_();
            f_20912_ = hand;
        }
    }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    public ItemStack m_21211_() { return f_20935_; }
    public int m_21252_() { return m_6117_() ? f_20935_.m_41779_() - f_20936_ : 0; }

    public void m_21253_() {
        if (!f_20935_.m_41619_()) {
            f_20935_.m_41674_(m_9236_(), this, f_20936_);
        }
        m_5810_();
    }

    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }

    protected void updateUsingItem() {
        if (!m_6117_()) {
            return;
        }
        if (!ItemStack.m_41728_(f_20935_, m_21120_(f_20912_)) && f_20935_ != m_21120_(f_20912_)) {
            m_5810_();
            return;
        }
        f_20935_.m_41731_(m_9236_(), this, f_20936_);
        if (--f_20936_ <= 0 && m_6117_()) {
            ItemStack result = f_20935_.m_41671_(m_9236_(), this);
            if (result != f_20935_) {
                m_21008_(f_20912_, result);
            }
            m_5810_();
        }
    }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void swing(InteractionHand hand) { m_6674_(hand); }
    public void m_21011_(InteractionHand hand, boolean sendToSwingingEntity) {
        f_20913_ = 0;
        f_20911_ = true;
        f_20912_ = hand;
    }

    // -- combat memory --------------------------------------------------------------

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(Entity target) {
        lastHurtMob = target instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = f_19797_;
    }

    /** Same level, within 128 blocks, and no solid block between the eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_() || m_20270_(other) > 128) {
            return false;
        }
        ClipContext ray = new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this);
        return m_9236_().m_45547_(ray).m_6662_() == HitResult.Type.MISS;
    }

    // -- damage and death -----------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_5825_()) {
            return false;
        }
        boolean fresh = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_268738_)) {
            if (amount <= f_20898_) {
                return false;
            }
            actuallyHurt(source, amount - f_20898_);
            f_20898_ = amount;
            fresh = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
            living.m_21335_(this);
        }
        if (fresh && attacker != null && source.m_7640_() == attacker) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /**
     * Applies armor, resistance and absorption only; the game also reduces by enchantment
     * protection and posts LivingDamageEvent before health changes.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0) {
            return;
        }
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            float armor = m_21230_();
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float reduction = Math.max(armor / 5f, armor - amount / (2f + toughness / 4f));
            amount *= 1f - Math.min(20f, reduction) / 25f;
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268738_)) {
            amount *= Math.max(0f, 1f - (resistance.m_19564_() + 1) * 0.2f);
        }
        float absorbed = Math.min(amount, m_6103_());
        m_7911_(m_6103_() - absorbed);
        amount -= absorbed;
        if (amount <= 0) {
            return;
        }
        m_21153_(m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer != null) {
            killer.m_5993_(this, 0, source);
        }
        if (!m_9236_().f_46443_) {
            m_6668_(source);
        }
    }
    public void die(DamageSource source) { m_6667_(source); }

    /**
     * Only m_7472_ runs, with looting 0; the game also rolls the loot table, drops experience and
     * posts LivingDropsEvent.
     */
    protected void m_6668_(DamageSource source) {
        m_7472_(source, 0, source.m_7639_() instanceof net.minecraft.world.entity.player.Player);
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    @Override
    public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    @Override
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) {
            return;
        }
        Vec3 m = m_20184_();
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-4) {
            return;
        }
        Vec3 push = new Vec3(x / len, 0, z / len).m_82490_(strength);
        m_20334_(m.f_82479_ / 2 - push.f_82479_, m_20096_() ? Math.min(0.4, m.f_82480_ / 2 + strength) : m.f_82480_,
                m.f_82481_ / 2 - push.f_82481_);
    }

    public boolean m_6147_() { return false; }

    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0f; }

    // -- tick -----------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            collectEquipmentChanges();
            tickEffects();
            updateUsingItem();
        }
        if (m_21223_() > m_21233_()) {
            m_21153_(m_21233_());
        }
        if (f_19802_ > 0) f_19802_--;
        if (hurtTime > 0) hurtTime--;
        // A swing always lasts 6 ticks here; the game shortens it with haste and lengthens it with
        // mining fatigue.
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20913_ = 0;
            f_20911_ = false;
        }
        if (m_21224_()) {
            m_6153_();
        } else {
            m_8107_();
        }
    }

    /** Bodies stay 20 ticks after death, then leave the level. */
    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    public void m_8107_() {
        if (!m_9236_().f_46443_) {
            m_6140_();
        }
        moveByMotion();
    }

    protected void m_6140_() {}

    // -- saving ---------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves only health, absorption and attributes; the game also writes active effects and
        // the hurt and death timers.
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128365_("Attributes", attributes.m_22180_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        // Health is assigned directly, not clamped through m_21153_ as in the game, so a saved
        // value above the maximum stays until the next tick clamps it.
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        m_7911_(tag.m_128457_("AbsorptionAmount"));
    }
}
