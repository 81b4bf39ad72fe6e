/*
 * Delivers a chat message to a player and spawns a decorative crow that hovers in a circle above
 * them. deliver sends the prefixed message, plays a sound and spawns a crow that stores the
 * player's UUID as its owner. Each call of the update override then counts down the crow's life on
 * the server and moves it onto a circle around that owner. The crow is removed when its life runs
 * out or soon after its owner can't be found.
 */
package com.quavovia.npc;

import com.quavovia.registry.ModEntities;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The messenger crow. Purely cosmetic: {@link #deliver} sends the message as a system chat
 * line and spawns a crow that circles above the recipient for a short while, then leaves.
 */
public class CrowEntity extends Parrot {
    /**
     * The update override decrements life once per call, so the crow lasts this many calls unless
     * it is removed earlier.
     */
    private static final int LIFETIME = 200; // ticks, 10s

    @Nullable private UUID owner;
    private int life = LIFETIME;

    public CrowEntity(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Sends {@code message} with the crow prefix and spawns a crow circling the player. */
    public static void deliver(ServerPlayer player, Component message) {
        player.m_213846_(Component.m_237115_("message.quavovia.crow_prefix")
            .m_7220_(message));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12188_,
            SoundSource.NEUTRAL, 1.0F, 0.55F);
        CrowEntity crow = ModEntities.CROW.get().m_20615_(player.m_9236_());
        // The message and sound have already gone out at this point, so a failed spawn still
        // delivers the message; only the crow is skipped.
        if (crow == null) return;
        crow.owner = player.m_20148_();
        // The crow starts 2.5 blocks above the player, close to the 2.4 base height of the circle
        // it follows afterwards.
        crow.m_7678_(player.m_20185_(), player.m_20186_() + 2.5, player.m_20189_(), 0.0F, 0.0F);
        player.m_9236_().m_7967_(crow);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Life and position are driven only by the server.
        if (this.m_9236_().f_46443_) return;

        life--;
        if (life <= 0) {
            m_146870_();
            return;
        }
        Player p = owner == null ? null : this.m_9236_().m_46003_(owner);
        if (p == null) {
            // An orphaned crow survives its first 20 calls (life 200 down to 180) and is removed
            // once life drops below 180.
            if (life < LIFETIME - 20) m_146870_();
            return;
        }
        // circle above the player with a slow bob
        double t = this.f_19797_ * 0.15;
        double tx = p.m_20185_() + Math.cos(t) * 2.0;
        double tz = p.m_20189_() + Math.sin(t) * 2.0;
        // The bob uses twice the circling frequency, so the crow rises and falls twice per lap, by
        // up to 0.25 blocks around 2.4.
        double ty = p.m_20186_() + 2.4 + Math.sin(t * 2.0) * 0.25;
        this.m_6034_(tx, ty, tz);
        // Velocity is zeroed because the position is set directly on each call.
        this.m_20334_(0, 0, 0);
        this.m_146922_((float) Math.toDegrees(t) + 180.0F);
    }

    @Override public InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public boolean m_29443_() { return true; }
    @Override @Nullable public SoundEvent m_7515_() { return null; }
    @Override public boolean m_6785_(double dist) { return true; }
    @Override public boolean m_142391_() { return false; }
}
