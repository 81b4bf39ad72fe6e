package com.quavovia.npc;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.data.Breathing;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.OpenScreenPacket;
import com.quavovia.quest.ArtQuest;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A breathing master. Talking opens the training screen for its breathing; a master
 * in a hut offers demon players the Nezuko art quest instead.
 */
public class MasterEntity extends NpcEntity {

    /**
     * Holds the Breathing ordinal. Saves use id() instead, so stored masters survive a reordering
     * of the enum.
     */
    private static final EntityDataAccessor<Integer> BREATHING =
        SynchedEntityData.m_135353_(MasterEntity.class, EntityDataSerializers.f_135028_);

    /** Non-null = the breathing is fixed; null = it can be changed with {@link #setBreathing}. */
    @Nullable private final Breathing fixed;
    private boolean hut;

    public MasterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        this(type, level, null);
    }

    public MasterEntity(EntityType<? extends PathfinderMob> type, Level level, @Nullable Breathing fixed) {
        super(type, level);
        this.fixed = fixed;
        // The superclass constructor has already registered WATER through m_8097_, so this
        // overwrite must come after it.
        if (fixed != null) this.f_19804_.m_135381_(BREATHING, fixed.ordinal());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(BREATHING, Breathing.WATER.ordinal());
    }

    public Breathing breathing() {
        Breathing[] v = Breathing.values();
        int i = this.f_19804_.m_135370_(BREATHING);
        // Out-of-range ordinals fall back to WATER rather than throwing.
        return i >= 0 && i < v.length ? v[i] : Breathing.WATER;
    }

    public void setBreathing(Breathing b) {
        if (fixed == null) this.f_19804_.m_135381_(BREATHING, b.ordinal()); // fixed masters ignore this
    }

    public boolean isHut() { return hut; }
    public void setHut(boolean hut) { this.hut = hut; }

    @Override
    protected void talk(ServerPlayer player) {
        // Players without the capability count as not demons.
        boolean demon = ModCapabilities.get(player).map(d -> d.isDemon()).orElse(false);
        // A hut master ignores its breathing for demon players; everyone else gets the training
        // screen.
        if (hut && demon) {
            // demons talking to a hut master get the Nezuko art quest screen
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenScreenPacket(2, ArtQuest.NEZUKO.ordinal()));
            return;
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new OpenScreenPacket(1, breathing().ordinal())); // training screen for this breathing
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Breathing", breathing().id());
        // hut is saved but not synced to clients.
        tag.m_128379_("Hut", hut);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An unknown or missing id gives null and leaves the breathing unchanged.
        Breathing b = Breathing.byId(tag.m_128461_("Breathing"));
        if (b != null) setBreathing(b); // fixed masters stay set
        hut = tag.m_128471_("Hut");
    }
}
