// Plain stand-in for net.minecraftforge.common.util.FakePlayer, written for this project.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player with no client behind it; messages sent to it go nowhere. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }
}
