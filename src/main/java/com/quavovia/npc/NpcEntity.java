/*
 * Provides the shared base for talkable NPCs that stand still, resist pushing and knockback, and
 * only look around. The constructor and the fixed attributes (40 health, zero speed) set up the
 * body, and the goals only turn the head. A main-hand interaction on the server routes to talk,
 * which each subclass implements.
 */
package com.quavovia.npc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Base for the stationary, persistent NPCs: they don't move, can't be pushed or knocked
 * back and never despawn. Subclasses only decide what talking does.
 */
public abstract class NpcEntity extends PathfinderMob {

    protected NpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed together with the look-only goals keeps these NPCs in place.
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 40)
            .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override
    protected void m_8099_() {
        // Only look goals are registered, so the NPC never paths anywhere.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // immune to all damage except the types in this tag
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * Empty on purpose, so hits never push the NPC.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {}

    @Override
    public boolean m_6063_() { return false; }

    @Override
    public boolean m_6785_(double dist) { return false; }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Interactions also fire for the off hand; filtering to the main hand keeps talk from
        // running twice per click.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // talk runs only on the server, where the player is a ServerPlayer.
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
            talk(sp);
        }
        // Both sides return a result chosen from the client flag, so the click is handled on each
        // side.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /** Server-side interaction; opens a dialogue screen or runs a service. */
    protected abstract void talk(ServerPlayer player);
}
