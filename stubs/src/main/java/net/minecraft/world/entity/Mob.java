// Plain stand-in for net.minecraft.world.entity.Mob, written for this project.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected final PathNavigation f_21344_;
    protected final LookControl f_21365_;
    protected int f_21364_;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0f;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21344_ = m_6037_(level);
        this.f_21365_ = new LookControl(this);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() {}

    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); }

    public PathNavigation m_21573_() { return f_21344_; }

    public LookControl m_21563_() { return f_21365_; }

    public LivingEntity m_5448_() { return target; }
    public LivingEntity getTarget() { return m_5448_(); }
    public void m_6710_(LivingEntity target) { this.target = target; }

    public void m_21530_() { persistenceRequired = true; }
    public boolean m_6785_(double distance) { return true; }

    /** Drops all of the mob's goals. */
    public void m_147271_() { f_21345_.m_262460_(goal -> true); }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public void m_21409_(EquipmentSlot slot, float chance) {}

    public void m_21446_(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }
    public BlockPos m_21534_() { return restrictCenter; }
    public float m_21535_() { return restrictRadius; }
    public boolean m_21536_() { return restrictRadius != -1.0f; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        // Only hands data back, while Minecraft also adds a random follow-range bonus and may make
        // the mob left-handed.
        return data;
    }

    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason,
                                    BlockPos pos, RandomSource random) {
        // Any non-air block below passes here, while Minecraft asks that block's state whether the
        // type may spawn on it.
        return reason == MobSpawnType.SPAWNER || !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    /** Daylight on the mob's head, under open sky. */
    public boolean m_21527_() {
        if (m_9236_().m_46461_() && !m_9236_().f_46443_) {
            BlockPos head = new BlockPos(m_20183_().m_123341_(), (int) Math.floor(m_20188_()), m_20183_().m_123343_());
            // Minecraft also needs enough brightness, a random roll and no powder snow, so here
            // more daytime ticks count.
            return m_9236_().m_45527_(head) && !m_20071_();
        }
        return false;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Attack damage only, while Minecraft adds the enchantment bonus, knockback and fire
        // aspect.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit) {
            m_21335_(target);
        }
        return hit;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        return m_6071_(player, hand);
    }

    protected SoundEvent m_7515_() { return null; }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected void m_6140_() {
        if (noAi) {
            return;
        }
        if (target != null && (!target.m_6084_() || target.m_9236_() != m_9236_())) {
            target = null;
        }
        // Goals are chosen every other tick; in between only the goals that ask for it are ticked.
        if (f_19797_ % 2 != 0 && f_19797_ > 1) {
            f_21346_.m_186081_(false);
            f_21345_.m_186081_(false);
        } else {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
        }
        // Minecraft also ticks the move, look and jump controls here, but this stub runs only
        // navigation.
        f_21344_.m_7638_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
