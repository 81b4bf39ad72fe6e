/*
 * Turns a single action byte from the client into the matching server-side skill call. Leaving
 * Yoko travel is checked first and works for any player. Demon players then get their own branch
 * for arts, slash, the biwa and manual regen, and the method returns there, so slayer actions are
 * never reached by a demon. Slayers handle slash and the Thunder sixth form before the cycle, use
 * and mark group. Codes that don't belong to the player's side, such as MARK for a demon or REGEN
 * for a slayer, fall through with no effect.
 */
package com.quavovia.network;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.DemonArtExecutor;
import com.quavovia.demon.DemonBasic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.form.BasicAttack;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.SlayerAbilities;
import com.quavovia.form.ThunderForms;
import com.quavovia.npc.YokoTravel;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 技能动作包（循环 / 施放 / 普攻等）。剑士走 FormExecutor，恶鬼走 DemonArtExecutor。
 */
public record FormActionPacket(byte action) {

    /**
     * The client must send these same numbers, so renumbering any code needs a matching change on
     * the sending side.
     */
    public static final byte CYCLE = 0;
    public static final byte USE = 1;
    public static final byte MARK = 2;
    /** 普攻。 */
    public static final byte SLASH = 3;
    /** 雷之呼吸第六型。 */
    public static final byte THUNDER_SIX = 4;
    /** 恶鬼手动再生。 */
    public static final byte REGEN = 5;
    /** 恶鬼：使用琵琶进入无限城。 */
    public static final byte CASTLE = 6;
    /** 离开 Yoko 旅行。 */
    public static final byte YOKO_LEAVE = 7;

    public static void encode(FormActionPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
    }

    public static FormActionPacket decode(FriendlyByteBuf buf) {
        return new FormActionPacket(buf.readByte());
    }

    public static void handle(FormActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Players for whom m_5833_() is true are dropped before any action is examined, including
        // YOKO_LEAVE.
        if (player == null || player.m_5833_()) {
            return;
        }

        // 任何身份都允许离开
        if (msg.action == YOKO_LEAVE) {
            YokoTravel.leave(player);
            return;
        }

        if (DemonLogic.isDemonPlayer(player)) {
            // 恶鬼：循环鬼术 / 施放鬼术
            if (msg.action == CYCLE) {
                DemonArtExecutor.cycle(player);
            } else if (msg.action == USE) {
                DemonArtExecutor.use(player);
            } else if (msg.action == SLASH) {
                DemonBasic.slash(player);
            } else if (msg.action == CASTLE) {
                // Only NOT_ALLOWED and FAILED produce a message here; any other result gets no
                // reply from this handler.
                InfinityCastle.Result r = InfinityCastle.useBiwa(player);
                if (r == InfinityCastle.Result.NOT_ALLOWED) {
                    player.m_5661_(Component.m_237115_("message.quavovia.castle_button_denied")
                            .m_130940_(ChatFormatting.GRAY), true);
                } else if (r == InfinityCastle.Result.FAILED) {
                    player.m_5661_(Component.m_237115_("message.quavovia.biwa_failed")
                            .m_130940_(ChatFormatting.RED), true);
                }
            } else if (msg.action == REGEN) {
                // The capability may be absent, so rd can be null; regenPulse receives it as is,
                // while the blocked-reason lookup runs only when data exists.
                SlayerData rd = ModCapabilities.get(player).resolve().orElse(null);
                if (DemonLogic.regenPulse(player, rd)) {
                    // Sync happens only after a successful pulse; a blocked pulse sends at most a
                    // red message.
                    ModNetwork.sync(player);
                } else if (rd != null) {
                    // 被阻止时提示原因
                    String why = DemonLogic.regenBlock(player, rd);
                    // A null reason from regenBlock means the player sees nothing.
                    if (why != null) {
                        player.m_5661_(Component.m_237115_(why)
                                .m_130940_(ChatFormatting.RED), true);
                    }
                }
            }
            return;
        }

        // 剑士：普攻
        if (msg.action == SLASH) {
            BasicAttack.slash(player);
            return;
        }
        if (msg.action == THUNDER_SIX) {
            ThunderForms.useSix(player);
            return;
        }

        // 剑士：循环 / 施放 / 斑纹
        if (msg.action == CYCLE) {
            FormExecutor.cycle(player);
        } else if (msg.action == USE) {
            FormExecutor.use(player);
        } else if (msg.action == MARK) {
            SlayerAbilities.activateMark(player);
        }
    }
}
