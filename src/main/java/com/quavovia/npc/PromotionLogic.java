/*
 * Decides what the Ubuyashiki NPC does when a server player interacts: it reads the player's
 * SlayerData, tries a promotion, and either applies and sends the new rank or tells the player why
 * not. Each outcome is returned as a Result, and every chat reply goes through say.
 */
package com.quavovia.npc;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.SlayerRank;
import com.quavovia.event.CombatEvents;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.PromotionPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Promotion logic for the Ubuyashiki NPC. */
public final class PromotionLogic {
    public enum Result { NOT_SLAYER, DEMON, PROMOTED, NOT_YET, HASHIRA }

    public static Result interact(ServerPlayer player) {
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        // A player without the capability gets NOT_SLAYER with no chat line, unlike the
        // not-a-slayer case below.
        if (data == null) return Result.NOT_SLAYER;
        if (data.isDemon()) {
            say(player, Component.m_237115_("message.quavovia.ubuyashiki_demon"));
            return Result.DEMON;
        }
        if (!data.isSlayer()) {
            say(player, Component.m_237115_("message.quavovia.ubuyashiki_not_slayer"));
            return Result.NOT_SLAYER;
        }
        // The rank is read only after promote() succeeds, so health, sync and the packet all use
        // the new rank.
        if (data.promote()) {
            SlayerRank rank = data.rank();
            CombatEvents.applyRankHealth(player, data);
            ModNetwork.sync(player);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new PromotionPacket(rank.ordinal()));
            return Result.PROMOTED;
        }
        SlayerRank now = data.rank();
        if (now == SlayerRank.HASHIRA) {
            say(player, Component.m_237115_("message.quavovia.ubuyashiki_hashira"));
            return Result.HASHIRA;
        }
        // KINOE gets its own message without a point count.
        if (now == SlayerRank.KINOE) {
            say(player, Component.m_237115_("message.quavovia.ubuyashiki_need_upper"));
            return Result.NOT_YET;
        }
        SlayerRank next = SlayerRank.byIndex(now.ordinal() + 1);
        // Remaining points are clamped at zero: with next.points() 100 and 40 kill points it shows
        // 60, with 130 it shows 0.
        say(player, Component.m_237110_("message.quavovia.ubuyashiki_not_yet",
                Component.m_237115_(next.translationKey()), Math.max(0, next.points() - data.killPoints())));
        return Result.NOT_YET;
    }

    static void say(ServerPlayer player, Component line) {
        player.m_213846_(Component.m_237115_("entity.quavovia.ubuyashiki")
                .m_130946_(": ").m_7220_(line).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    private PromotionLogic() {}
}
