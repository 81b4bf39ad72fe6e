/*
 * Defines a wandering melee mob that only attacks after being hurt. m_8099_ puts movement goals on
 * f_21345_ and a single retaliation target goal on f_21346_, and the melee goal then chases
 * whatever that goal picks. A main-hand click sends the player one line of dialogue, choosing a
 * demon or human reply from the player's SlayerData. m_6785_ gives the distance rule for
 * despawning.
 */
package com.quavovia.npc;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Human street thug NPC (22 HP). Fights back when hit and calls nearby allies;
 * talking to him gives a reply that depends on whether the player is a demon.
 */
public class ThugEntity extends PathfinderMob {

    public ThugEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 2;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 22.0) // strong, punchable
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete, so floating (0) beats attacking (2), which beats
        // strolling and looking around (5 to 7).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Only fights back: the only target goal is retaliation.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, false));
        // Idle strolling runs at 0.7 of base speed while the melee chase above runs at 1.2; the
        // false passed there means the chase is not kept up once the target is out of sight.
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks and any click while m_5448_() is non-null return PASS, so a thug that
        // has a target gives no dialogue.
        if (hand != InteractionHand.MAIN_HAND || this.m_5448_() != null) {
            return InteractionResult.PASS;
        }
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
            // If the capability is absent, map yields nothing and orElse(false) picks the human
            // reply.
            boolean slayer = ModCapabilities.get(sp).map(SlayerData::isDemon).orElse(false);
            // The reply depends on whether the player is a demon.
            sp.m_213846_(Component.m_237115_("entity.quavovia.thug").m_130946_(": ")
                    .m_7220_(Component.m_237115_(slayer
                            ? "message.quavovia.thug_demon" : "message.quavovia.thug_human"))
                    .m_130940_(ChatFormatting.GRAY));
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /** Despawns if no player is within 96 blocks. */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // The bound is 96 × 96 = 9216, so the argument is compared as a squared distance: 8100 (90
        // blocks) keeps the thug, 10000 (100 blocks) lets it despawn.
        return distanceToClosestPlayer > 96.0 * 96.0;
    }
}
