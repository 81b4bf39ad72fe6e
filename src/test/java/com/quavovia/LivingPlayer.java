package com.quavovia;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Every test shares one game: before each, a player that an earlier test let die respawns, as the
 * death screen's Respawn button does, so the next test starts with a living player and its data.
 */
public class LivingPlayer implements BeforeEachCallback {

    @Override
    public void beforeEach(ExtensionContext context) {
        ServerPlayer p = StandInLauncher.player();
        if (!p.m_6084_() || p.m_213877_()) StandInLauncher.respawn();
    }
}
