/*
 * Carries an NPC screen action and one integer argument from client to server. handle checks
 * proximity or the argument's range for each action before calling the matching logic. After the
 * switch, every packet from a player who passed the first check ends in ModNetwork.sync, whether
 * or not the action did anything. The only other early exit is an out-of-range MASTER index, which
 * skips the sync.
 */
package com.quavovia.network;

import com.quavovia.data.Breathing;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.item.HaoriLogic;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.SmithLogic;
import com.quavovia.npc.YokoTravel;
import com.quavovia.quest.ArtQuest;
import com.quavovia.quest.ArtQuestLogic;
import com.quavovia.quest.QuestLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 NPC 界面 → 服务端的交互动作。
 *
 * <p>客户端只发"意图 + 参数"，服务端复核后执行。
 * 执行完由 {@link ModNetwork#sync} 刷新客户端。</p>
 */
public record NpcActionPacket(int action, int arg) {

    public static final int SMITH_FORGE = 0;    // 铁匠交互（需靠近铁匠）
    public static final int SMITH_YOKO = 1;     // 进入 Yoko 旅行（需靠近铁匠）
    public static final int TAILOR = 2;         // 缝制羽织（arg / 16 与 arg % 16 为两个参数）
    public static final int DEMON_CRAFT = 3;    // 恶鬼锻造（arg 选择配方）
    public static final int MASTER = 4;         // 师父（arg：Breathing 序数）
    public static final int ART_QUEST = 5;      // 委托（arg：ArtQuest 序数）

    /**
     * Action and argument are written in this order, and decode reads them back in the same order.
     */
    public static void encode(NpcActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.action);
        buf.m_130130_(msg.arg);
    }

    public static NpcActionPacket decode(FriendlyByteBuf buf) {
        return new NpcActionPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(NpcActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        if (p == null || p.m_5833_()) {
            return;
        }

        // Unknown action codes reach the empty default and still end in a sync.
        switch (msg.action) {
            case SMITH_FORGE -> {
                if (YokoTravel.nearSmith(p)) {
                    SmithLogic.interact(p);
                }
            }
            case SMITH_YOKO -> {
                if (YokoTravel.nearSmith(p)) {
                    YokoTravel.enter(p);
                }
            }
            // The argument packs two values; for example, arg 37 gives 37 / 16 = 2 and 37 % 16 =
            // 5. Because Java division truncates toward zero, -37 gives -2 and -5.
            case TAILOR -> HaoriLogic.craft(p, msg.arg / 16, msg.arg % 16);
            // The recipe number is passed on as received; any range handling happens inside
            // DemonForgeLogic.
            case DEMON_CRAFT -> DemonForgeLogic.craft(p, msg.arg);
            case MASTER -> {
                Breathing[] branches = Breathing.values();
                // The index is bounds-checked against Breathing.values() before the array lookup;
                // an invalid one returns here without a sync.
                if (msg.arg < 0 || msg.arg >= branches.length) {
                    return;
                }
                Breathing b = branches[msg.arg];
                // 8 格内需有该呼吸法的师父
                boolean near = !p.m_9236_().m_6443_(
                        MasterEntity.class,
                        p.m_20191_().m_82400_(8.0),
                        m -> m.breathing() == b).isEmpty();
                if (near) {
                    QuestLogic.master(p, b);
                }
            }
            case ART_QUEST -> {
                ArtQuest q = ArtQuest.byOrdinal(msg.arg);
                // A null quest stops the action, and so does the player not being near that
                // quest's giver.
                if (q != null && ArtQuestLogic.nearGiver(p, q)) {
                    ArtQuestLogic.talk(p, q);
                }
            }
            default -> {
            }
        }
        ModNetwork.sync(p);
    }
}
