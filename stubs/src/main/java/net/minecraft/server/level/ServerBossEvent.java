// Plain stand-in for net.minecraft.server.level.ServerBossEvent, written for this project.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/** A boss bar; each player who sees it holds it in ServerPlayer.bossBars. */
public class ServerBossEvent extends BossEvent {
    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void m_142711_(float progress) { super.m_142711_(Mth.m_14036_(progress, 0f, 1f)); }

    public void m_6543_(ServerPlayer player) {
        player.bossBars.add(this);
    }

    public void m_6539_(ServerPlayer player) {
        player.bossBars.remove(this);
    }
}
