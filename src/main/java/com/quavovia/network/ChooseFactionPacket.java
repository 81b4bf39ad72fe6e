/*
 * Carries a client's faction, family and breathing choice to the server, which applies it to the
 * player's capability data. A demon choice goes through DemonLogic and ignores the family and
 * breathing fields. Any other faction goes through SlayerLogic, and a successful join sends a
 * message whose key depends on whether a family was resolved. Every path that finds the capability
 * ends in ModNetwork.sync, so the client is refreshed even when the choice is refused.
 */
package com.quavovia.network;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.demon.DemonLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ChooseFactionPacket(String faction, String family, String breathing) {

    public static void encode(ChooseFactionPacket msg, FriendlyByteBuf buf) {
        // The three strings are written with a bound of 32 in faction, family, breathing order,
        // and decode reads them back in that same order with the same bound.
        buf.m_130072_(msg.faction, 32);
        buf.m_130072_(msg.family, 32);
        buf.m_130072_(msg.breathing, 32);
    }

    public static ChooseFactionPacket decode(FriendlyByteBuf buf) {
        return new ChooseFactionPacket(buf.m_130136_(32), buf.m_130136_(32), buf.m_130136_(32));
    }

    public static void handle(ChooseFactionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            return;
        }

        ModCapabilities.get(player).ifPresent(data -> {
            // 恶鬼走 DemonLogic，剑士走 SlayerLogic
            if (Faction.byId(msg.faction) == Faction.DEMON) {
                // onBecameDemon runs only when applyChoice reports success, so a refused demon
                // choice still syncs but triggers nothing else.
                if (DemonLogic.applyChoice(data, player.m_217043_())) {
                    DemonLogic.onBecameDemon(player, data);
                }
                ModNetwork.sync(player);
                return;
            }

            Family family = Family.byId(msg.family);
            boolean joined = SlayerLogic.applyChoice(data, Faction.byId(msg.faction), family,
                    Breathing.byId(msg.breathing));

            // A null family means no family matched the sent id; the join can still succeed, and
            // the player then gets the no-breathing message instead of the one naming family and
            // breathing.
            if (joined && family == null) {
                player.m_213846_(Component.m_237115_("message.quavovia.joined_no_breathing"));
            }
            if (joined && family != null) {
                player.m_213846_(Component.m_237110_("message.quavovia.joined",
                        Component.m_237115_(family.translationKey()),
                        Component.m_237115_(data.breathing().translationKey())));
            }

            ModNetwork.sync(player);
        });
    }
}
