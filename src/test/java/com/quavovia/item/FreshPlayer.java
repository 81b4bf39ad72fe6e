package com.quavovia.item;

import com.quavovia.npc.HeroSlayerEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.loading.StandInLauncher;

/** Test set-up for the item, block and effect jobs: a fresh character at home that nothing hunts. */
public final class FreshPlayer {
    private FreshPlayer() {
    }

    /** Home, reset, the commands run, no screen, empty inventory, no effects, full health, facing +Z. */
    public static ServerPlayer fresh(String... commands) {
        StandInLauncher.runLine("/krds home");
        ServerPlayer p = StandInLauncher.player();
        // A hero or wild boss the game sent after an earlier character leaves, so it can't cut this test short.
        p.m_284548_().m_6443_(Mob.class, p.m_20191_().m_82400_(64),
                m -> m instanceof HeroSlayerEntity || m.m_5448_() == p).forEach(Mob::m_146870_);
        StandInLauncher.runLine("/krds reset");
        for (String c : commands) StandInLauncher.runLine(c);
        StandInLauncher.openScreen(null); // the faction picker that the reset opened
        p.m_150109_().m_6211_();
        p.m_150109_().f_35977_ = 0;
        p.m_21219_();
        p.m_146922_(0f);
        p.m_146926_(0f);
        p.m_21153_(p.m_21233_());
        StandInLauncher.tick(1);
        StandInLauncher.told();
        return p;
    }
}
