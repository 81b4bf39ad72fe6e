/*
 * Mob that fights demon foes: its target goals accept only living entities passing
 * SlayerNpcEntity.isDemonFoe or ones that hurt it, and a melee goal chases whatever is targeted.
 * Spawning also fills its main hand.
 */
package com.quavovia.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Samurai that targets demon foes only (via SlayerNpcEntity.isDemonFoe).
 */
public class SamuraiEntity extends PathfinderMob {
    public SamuraiEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        f_21364_ = 6;
    }

    /**
     * Extends Mob's default attribute builder with five base values.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 32.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence: floating outranks the melee chase at 2, which outranks
        // strolling and looking.
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Speed modifier 1.15 while chasing; the true flag keeps it following a target it can no
        // longer see.
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15, true));
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Passing SamuraiEntity.class keeps samurai from retaliating against other samurai that
        // hit them.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this, SamuraiEntity.class).m_26044_());
        // Arguments 10, true, false are the random check interval, must-see and must-reach; the
        // predicate alone decides which living entities count.
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false, SlayerNpcEntity::isDemonFoe));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // The parent setup runs first and its group data is returned unchanged; only the main hand
        // slot is then filled and given a 0f per-slot value.
        SpawnGroupData out = super.m_6518_(level, difficulty, reason, data, tag);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        m_21409_(EquipmentSlot.MAINHAND, 0f);
        return out;
    }

    @Override
    public boolean m_6785_(double distance) {
        // True only for values above 96 * 96 = 9216; 9000 gives false, 10000 true.
        return distance > 96.0 * 96.0;
    }
}
