/*
 * Quest NPC whose giver id and pose live in synced entity data; setup writes both, disables
 * gravity for non-standing poses and names the entity, and loading calls it again so a restored
 * giver matches a freshly placed one. Talking sends the player a screen for the giver's ArtQuest,
 * while each tick pins posed givers and adds tear particles for weeping ones.
 */
package com.quavovia.npc;

import com.quavovia.network.ModNetwork;
import com.quavovia.network.OpenScreenPacket;
import com.quavovia.quest.ArtQuest;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Quest Giver NPC that opens the matching Art Quest; givers set up in a pose stay in place.
 */
public class QuestGiverEntity extends NpcEntity {
    /**
     * Giver id, default old_man; used for the quest lookup and the giver.quavovia name key.
     */
    private static final EntityDataAccessor<String> GIVER = SynchedEntityData.m_135353_(QuestGiverEntity.class, EntityDataSerializers.f_135030_);
    /** Setup pose: 0 stand, 1 sit, 2 hang, 3 weep. */
    private static final EntityDataAccessor<Integer> POSE = SynchedEntityData.m_135353_(QuestGiverEntity.class, EntityDataSerializers.f_135028_);

    public static final int STAND = 0, SIT = 1, HANG = 2, WEEP = 3;

    public QuestGiverEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(GIVER, "old_man");
        f_19804_.m_135372_(POSE, STAND);
    }

    public String giver() {
        return f_19804_.m_135370_(GIVER);
    }

    public int giverPose() {
        return f_19804_.m_135370_(POSE);
    }

    /**
     * The pose is stored as given, not range-checked, so a value outside 0 to 3 is pinned like a
     * non-standing pose but gets no particles.
     */
    public void setup(String giver, int pose) {
        f_19804_.m_135381_(GIVER, giver);
        f_19804_.m_135381_(POSE, pose);
        m_20242_(pose != STAND);  // posed givers ignore gravity
        m_6593_(Component.m_237115_("giver.quavovia." + giver));
        m_20340_(false);
    }

    /**
     * Maps giver ids to their default pose; any unknown id, including old_man, falls back to
     * STAND.
     */
    public static int poseOf(String giver) {
        return switch (giver) {
            case "ghost", "child", "believer", "orphan" -> SIT;
            case "web_girl" -> HANG;
            case "musician" -> WEEP;
            default -> STAND;
        };
    }

    @Override
    protected void talk(ServerPlayer player) {
        ArtQuest quest = ArtQuest.byGiver(giver());
        // Givers with no matching quest do nothing, including the ghost effects.
        if (quest == null) return;
        if (giver().equals("ghost")) {
            player.m_284548_().m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                    12, 0.3, 0.4, 0.3, 0.02);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12404_,
                    SoundSource.NEUTRAL, 1.0f, 0.8f);
        }
        // The packet goes only to the interacting player and carries the quest's ordinal.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenScreenPacket(2, quest.ordinal()));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The two checks on f_46443_ are opposite, so pinning and tear particles never run in the
        // same call.
        if (!m_9236_().f_46443_ && giverPose() != STAND) {
            m_20256_(Vec3.f_82478_);  // pinned in place
        }
        // Weeping givers emit an occasional particle near the eyes.
        if (m_9236_().f_46443_ && giverPose() == WEEP && f_19797_ % 25 == 0) {
            // X and Z are offset by (r - 0.5) * 0.3, so an r of 0.9 shifts the particle by 0.12.
            m_9236_().m_7106_(ParticleTypes.f_123804_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.3,
                    m_20188_() - 0.1, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.3, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Giver", giver());
        tag.m_128405_("GiverPose", giverPose());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only tags holding Giver are applied; going through setup restores gravity and the name
        // along with the synced values.
        if (tag.m_128441_("Giver")) setup(tag.m_128461_("Giver"), tag.m_128451_("GiverPose"));
    }
}
