// Plain stand-in for net.minecraft.client.player.AbstractClientPlayer, written for this project.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it; creative follows its abilities. */
public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    @Override
    public boolean m_7500_() { return m_150110_().f_35937_; }
}
