/*
 * Defines the story heroes as hostile slayer NPCs, each with fixed breathing, stats and its own
 * set of usable forms. The Hero enum supplies health, attack, breathing and Hashira tier. The
 * constructor, the attribute builder and the form hooks all read those values. On the server,
 * Hashira gain a synced mark with buffs at low health, and Kanao gets a one-time burst. Both flags
 * are saved and reloaded with the entity, together with an optional anchor area.
 */
package com.quavovia.npc;

import com.quavovia.data.Breathing;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormKind;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Named story slayers. Each hero fights with its own breathing, stats and allowed forms;
 * Hashira gain a mark with combat buffs when badly wounded.
 */
public class HeroSlayerEntity extends SlayerNpcEntity {

    /**
     * Per-hero table: id, breathing, max health, attack damage and, through the five-argument
     * constructor, the Hashira flag.
     */
    public enum Hero {
        TANJIRO_WATER("tanjiro_water", Breathing.WATER, 90, 8),
        TANJIRO_SUN("tanjiro_sun", Breathing.SUN, 110, 9.5),
        ZENITSU("zenitsu", Breathing.THUNDER, 80, 8.5),
        ZENITSU_GOD("zenitsu_god", Breathing.THUNDER, 95, 10.0),
        INOSUKE("inosuke", Breathing.BEAST, 95, 8.5),
        KANAO("kanao", Breathing.FLOWER, 85, 8.5),
        // Hashira tier
        GIYU("giyu", Breathing.WATER, 360, 12, true),
        RENGOKU("rengoku", Breathing.FLAME, 380, 12.5, true),
        MITSURI("mitsuri", Breathing.LOVE, 340, 11, true),
        SHINOBU("shinobu", Breathing.INSECT, 280, 10, true),
        OBANAI("obanai", Breathing.SERPENT, 340, 11.5, true),
        TENGEN("tengen", Breathing.SOUND, 380, 12, true),
        MUICHIRO("muichiro", Breathing.MIST, 320, 11.5, true),
        GYOMEI("gyomei", Breathing.STONE, 440, 13.5, true),
        SANEMI("sanemi", Breathing.WIND, 380, 12.5, true);

        public final String id;
        public final Breathing breathing;
        final double health, attack;
        /** Hashira tier. */
        public final boolean hashira;

        /**
         * Heroes listed without a fifth argument come through here and are not Hashira.
         */
        Hero(String id, Breathing breathing, double health, double attack) {
            this(id, breathing, health, attack, false);
        }
        Hero(String id, Breathing breathing, double health, double attack, boolean hashira) {
            this.id = id;
            this.breathing = breathing;
            this.health = health;
            this.attack = attack;
            this.hashira = hashira;
        }

        /** Which forms of its breathing this hero may use. */
        public boolean allows(FormDef d) {
            // The filter is per hero, not per breathing. TANJIRO_WATER takes forms numbered up to
            // 10. ZENITSU takes only forms shown as 1, and ZENITSU_GOD also takes number 7. The
            // Hashira, which fall to the default branch, reject only SENSE forms. INOSUKE
            // additionally rejects final forms.
            return switch (this) {
                case TANJIRO_WATER -> d.number() <= 10;
                case TANJIRO_SUN -> true;
                case ZENITSU -> d.displayNumber() == 1;
                case ZENITSU_GOD -> d.displayNumber() == 1 || d.number() == 7;
                case KANAO -> d.kind() != FormKind.SENSE;
                case INOSUKE -> !d.isFinal() && d.kind() != FormKind.SENSE;
                default -> d.kind() != FormKind.SENSE;
            };
        }
    }

    /**
     * Synced entity data, so the mark state reaches clients as well as the server.
     */
    private static final EntityDataAccessor<Boolean> MARKED = SynchedEntityData.m_135353_(
        HeroSlayerEntity.class, EntityDataSerializers.f_135035_);
    /** Duration of the buffs granted by the Hashira mark. */
    public static final int MARK_TICKS = 600; // 30s
    /**
     * Reddish dust used both for the burst when a mark is gained and for the ambient particles
     * while marked.
     */
    static final DustParticleOptions MARK_DUST =
        new DustParticleOptions(new Vector3f(0.9F, 0.12F, 0.15F), 1.4F);

    public boolean marked() { return this.f_19804_.m_135370_(MARKED); }

    private final Hero hero;
    /**
     * Set once Kanao's burst fires, and saved, so the burst happens at most once per entity even
     * across reloads.
     */
    private boolean higanUsed;

    public HeroSlayerEntity(EntityType<? extends PathfinderMob> type, Level level, Hero hero) {
        // Every hero uses the VETERAN rank regardless of tier; its strength comes from the Hero
        // stats instead.
        super(type, level, Rank.VETERAN);
        this.hero = hero;
        this.breathing = hero.breathing;
        this.f_21364_ = 0; // no experience on death
    }

    public Hero hero() { return hero; }

    /** Hashira use their forms twice as often. */
    @Override
    protected int nextFormCooldown() {
        // Integer division rounds down, so for Hashira a base of 81 becomes 40.
        int base = super.nextFormCooldown();
        return hero.hashira ? base / 2 : base;
    }

    /** Keeps the hero within {@code radius} blocks of {@code pos}. */
    public void anchor(BlockPos pos, int radius) {
        this.m_21446_(pos, radius);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The flag must be registered here, before anything reads or writes MARKED, and it starts
        // as false.
        this.f_19804_.m_135372_(MARKED, false);
    }

    public static AttributeSupplier.Builder attributes(Hero hero) {
        // Health and attack come from the Hero entry. Both Zenitsu variants get speed 0.34 and
        // every other hero gets 0.32.
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, hero.health)
            .m_22268_(Attributes.f_22281_, hero.attack)
            .m_22268_(Attributes.f_22279_, hero == Hero.ZENITSU || hero == Hero.ZENITSU_GOD ? 0.34 : 0.32)
            .m_22268_(Attributes.f_22277_, 32)
            .m_22268_(Attributes.f_22284_, 5);
    }

    @Override protected boolean allowsForm(FormDef d) { return hero.allows(d); }
    @Override protected double formAttack() { return hero.attack; }

    /**
     * Returns true only when dist exceeds 16384 (128 squared).
     */
    public boolean m_6785_(double dist) { return dist > 128 * 128; }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        SpawnGroupData out = super.m_6518_(level, difficulty, reason, data, tag);
        // The breathing is set again after the superclass call, so the hero's own breathing is the
        // value that remains after spawn setup.
        this.breathing = hero.breathing;
        if (hero == Hero.INOSUKE || hero == Hero.TENGEN) {
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
            // Inosuke and Tengen carry a second sword in the off hand, with a drop chance of 0.
            this.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
        }
        return out;
    }

    /**
     * True below half of max health; the Hashira mark uses its own, lower threshold.
     */
    public boolean wounded() { return this.m_21223_() < this.m_21233_() * 0.5f; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        // hashira mark: below 40% health a hashira is marked and gains buffs
        if (hero.hashira && this.m_9236_() instanceof ServerLevel sl) {
            // Three conditions apply: the hero is not already marked, is below 40% of max health
            // and is still alive. For Rengoku (380 health) the mark triggers below 152.
            if (!marked() && this.m_21223_() < this.m_21233_() * 0.4f && this.m_6084_()) {
                this.f_19804_.m_135381_(MARKED, true);
                this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, MARK_TICKS, 1));
                this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, MARK_TICKS, 1));
                this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, MARK_TICKS, 0));
                sl.m_8767_(MARK_DUST, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 40, 0.4, 0.8, 0.4, 0);
                SlashFx.shock(sl, this.m_146892_(), 1.2, 16, 0xFFFF3040, 12);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_215762_,
                    SoundSource.NEUTRAL, 1.5f, 1.2f);
                // Only players within 40 blocks get the announcement.
                for (ServerPlayer p : sl.m_6907_()) {
                    if (p.m_20270_(this) < 40) p.m_213846_(Component.m_237110_(
                        "message.quavovia.hashira_mark", this.m_5446_())
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
                }
            } else if (marked() && this.m_21223_() > this.m_21233_() * 0.7f) {
                this.f_19804_.m_135381_(MARKED, false); // healed above 70% clears the mark
            }
            // Dust is emitted on every tenth unit of entity age while marked.
            if (marked() && this.f_19797_ % 10 == 0) { // ambient red dust
                sl.m_8767_(MARK_DUST, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(), 2, 0.2, 0.15, 0.2, 0);
            }
        }
        // kanao: a one-time burst below 35% health while she has a target
        if (hero == Hero.KANAO && !higanUsed && this.m_21223_() < this.m_21233_() * 0.35F
                && this.m_5448_() != null && this.m_9236_() instanceof ServerLevel sl) {
            higanUsed = true;
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 300, 2));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 1));
            Vec3 eye = this.m_146892_();
            SlashFx.shock(sl, eye, 1.0, 14, 0xFFFF3050, 12);
            SlashFx.petals(sl, this.m_20182_().m_82520_(0, 1, 0), 2.5, 30, 30);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_276532_,
                SoundSource.NEUTRAL, 1.2F, 0.6F);
            // Players within 32 blocks are told of the burst.
            for (ServerPlayer p : sl.m_6907_())
                if (p.m_20270_(this) < 32) p.m_213846_(
                    Component.m_237115_("message.quavovia.kanao_higan")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("HiganUsed", higanUsed);
        tag.m_128379_("Marked", marked());
        // The anchor is saved only when a restriction is set, as a packed long position plus the
        // radius truncated to an int.
        if (this.m_21536_()) {
            tag.m_128356_("Anchor", this.m_21534_().m_121878_());
            tag.m_128405_("AnchorR", (int) this.m_21535_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.higanUsed = tag.m_128471_("HiganUsed");
        // Restoring the mark from the tag keeps the state the entity was saved with; the buffs are
        // not re-applied here.
        this.f_19804_.m_135381_(MARKED, tag.m_128471_("Marked"));
        if (tag.m_128441_("Anchor"))
            this.m_21446_(BlockPos.m_122022_(tag.m_128454_("Anchor")), tag.m_128451_("AnchorR"));
        // The hero comes from the constructor, not from the tag, so breathing is re-derived from
        // it after loading.
        this.breathing = hero.breathing;
    }
}
