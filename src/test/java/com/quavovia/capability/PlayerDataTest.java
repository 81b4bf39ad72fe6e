package com.quavovia.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.client.ClientSlayerState;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** G2: player data: attached at login, saved and loaded, copied on death and return, synced to the client. */
class PlayerDataTest {

    private static SlayerData data(Player p) {
        return ModCapabilities.get(p).resolve().orElseThrow();
    }

    /** The player at home, reset, with the set-up lines run and no screen open. */
    private static ServerPlayer fresh(String... lines) {
        StandInLauncher.runLine("/krds home");
        StandInLauncher.runLine("/krds reset");
        for (String line : lines) StandInLauncher.runLine(line);
        StandInLauncher.openScreen(null);
        return StandInLauncher.player();
    }

    /** G2: the logged-in player has data, the client mirrors it, and it survives a save and load of the player. */
    @Test
    void loggedInPlayerKeepsDataThroughSaveAndLoad() {
        ServerPlayer p = fresh("/krds family kamado water", "/krds rank kanoe");
        assertEquals(Family.KAMADO, ClientSlayerState.DATA.family());
        assertEquals(45, ClientSlayerState.DATA.killPoints());

        CompoundTag saved = p.m_20240_(new CompoundTag());
        ServerPlayer loaded = new ServerPlayer(StandInLauncher.server(), p.m_284548_(), p.m_36316_());
        loaded.m_20258_(saved);
        SlayerData d = data(loaded);
        assertEquals(Family.KAMADO, d.family());
        assertEquals(Breathing.WATER, d.breathing());
        assertEquals(45, d.killPoints());
    }

    /** G2: after a death the new player has the old one's data with breath refilled, rank health, and the client at once. */
    @Test
    void deathCopiesDataRefillsBreathAndSyncs() {
        ServerPlayer dead = fresh("/krds family kamado water", "/krds rank tsuchinoto", "/krds breath 10");
        assertTrue(ClientSlayerState.DATA.breath() < 20f);
        dead.m_6074_();
        ServerPlayer p = StandInLauncher.respawn();

        SlayerData d = data(p);
        assertEquals(Family.KAMADO, d.family());
        assertEquals(70, d.killPoints());
        assertEquals(d.maxBreath(), d.breath(), 0.01f);
        assertEquals(22f, p.m_21233_(), 0.01f);
        assertEquals(d.maxBreath(), ClientSlayerState.DATA.breath(), 0.01f);
    }

    /** G2: a clone that is no death (the return from the End) copies the data and keeps the breath as it was. */
    @Test
    void returnCopiesDataWithoutRefill() {
        ServerPlayer p = fresh();
        ServerPlayer old = new ServerPlayer(StandInLauncher.server(), p.m_284548_(), p.m_36316_());
        SlayerLogic.setSlayer(data(old), Family.KAMADO, null);
        data(old).setBreath(10);
        old.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        ServerPlayer back = new ServerPlayer(StandInLauncher.server(), p.m_284548_(), p.m_36316_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(back, old, false));

        assertEquals(Family.KAMADO, data(back).family());
        assertEquals(10f, data(back).breath(), 0.01f);
        assertFalse(ModCapabilities.get(old).isPresent(), "the original stays invalidated");
    }

    /** G2: a dimension change sends the data that no tick would send. */
    @Test
    void dimensionChangeSyncs() {
        ServerPlayer p = fresh("/krds family kamado water");
        data(p).setStatPoints(7);
        StandInLauncher.tick(5);
        assertNotEquals(7, ClientSlayerState.DATA.statPoints());
        StandInLauncher.runLine("/krds yoko");
        assertEquals(7, ClientSlayerState.DATA.statPoints());
        StandInLauncher.runLine("/krds home");
    }

    /** G2: the login imports a family left by old builds into a player with no side, once, and never over a chosen one. */
    @Test
    void loginImportsLegacyFamilyOnlyIntoNoSide() {
        ServerPlayer p = fresh();
        CompoundTag persisted = p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag legacy = new CompoundTag();
        legacy.m_128359_("Family", "kamado");
        persisted.m_128365_("quavovia", legacy);
        p.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(Family.KAMADO, data(p).family());
        assertEquals(Faction.SLAYER, ClientSlayerState.DATA.faction());
        assertFalse(p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128441_("quavovia"));

        StandInLauncher.runLine("/krds demon");
        legacy.m_128359_("Family", "kamado");
        p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128365_("quavovia", legacy);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertTrue(data(p).isDemon());
        fresh();
    }
}
