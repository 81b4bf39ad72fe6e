/*
 * Carries one visual effect from server to client: a type byte, a world position, a fixed block of
 * float parameters, a colour and a lifetime. encode pads or cuts the caller's parameter array to
 * exactly PARAMS floats, so every packet has the same layout no matter how many parameters an
 * effect uses, and decode always rebuilds a full PARAMS-length array. handle only forwards the
 * packet to FxRenderer on the client, where the type codes and parameters are interpreted.
 */
package com.quavovia.network;

import com.quavovia.client.FxRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端触发的技能特效 → 客户端渲染。
 *
 * <p>type 选择特效种类，p 为固定 {@link #PARAMS} 个浮点参数，由 {@link FxRenderer} 解释。</p>
 */
public record FxPacket(byte type, double x, double y, double z,
                       float[] p, int color, byte life) {

    /**
     * The receiver chooses the effect from this number alone, so the sender and FxRenderer must
     * agree on every value; as a byte, a code can't exceed 127.
     */
    public static final byte ARC = 0;
    public static final byte STREAK = 1;
    public static final byte SPARK = 2;
    public static final byte MOON = 3;
    public static final byte BOLT = 4;
    public static final byte FLASH = 5;
    public static final byte SNAKE = 6;
    public static final byte FIREWORK = 7;
    public static final byte WAVE = 8;
    public static final byte FOAM = 9;
    public static final byte RIPPLE = 10;
    public static final byte DRAGON = 11;
    public static final byte FLAME_ARC = 12;
    public static final byte BLAZE = 13;
    public static final byte TIGER = 14;
    public static final byte INFERNO = 15;
    public static final byte MIST_ARC = 16;
    public static final byte CLOUD = 17;
    public static final byte LANCE = 18;
    public static final byte SCHOOL = 19;
    public static final byte WHIP = 20;
    public static final byte HEARTS = 21;
    public static final byte SUN_ARC = 22;
    public static final byte CLAW = 23;
    public static final byte BITE = 24;
    public static final byte IRONBALL = 25;
    public static final byte CRACKS = 26;
    public static final byte PETALS = 27;
    public static final byte BLOSSOM = 28;
    public static final byte BUTTERFLY = 29;
    public static final byte WEB = 30;
    public static final byte DOME = 31;
    public static final byte THREADS = 32;
    public static final byte SICKLE = 33;
    public static final byte SICKLE_RING = 34;
    public static final byte OBI = 35;
    public static final byte EYES = 36;
    public static final byte WHISPER = 37;
    public static final byte SHADOW = 38;
    public static final byte SHADOW_SLASH = 39;
    public static final byte BLOOD_STORM = 40;
    public static final byte GOLDFISH = 41;
    public static final byte NEEDLES = 42;
    public static final byte WATER_ORB = 43;
    public static final byte TENTACLE = 44;
    public static final byte FISH_SWARM = 45;
    public static final byte RINGS = 46;
    public static final byte WOOD_DRAGON = 47;
    public static final byte GUST = 48;
    public static final byte COMPASS = 49;
    public static final byte SHOCK = 50;
    public static final byte SHOCKWAVE = 51;
    public static final byte ICE_LOTUS = 52;
    public static final byte FROST_STREAM = 53;
    public static final byte ICICLES = 54;
    public static final byte ICE_STATUE = 55;
    public static final byte ICE_VINE = 56;
    public static final byte ICE_SHARDS = 57;
    public static final byte BODY_BLADES = 58;
    public static final byte FUSUMA = 59;
    public static final byte WALL = 60;
    public static final byte TEMARI = 61;
    public static final byte ARROWS = 62;
    public static final byte MUZAN_LASH = 63;
    public static final byte MUZAN_MAW = 64;
    public static final byte BLOOD_BRIAR = 65;

    /** 参数槽数；encoder/decoder 共用，不足的槽位补 0。 */
    public static final int PARAMS = 7;

    /**
     * Field order here is the wire layout and must match decode exactly: type, x, y, z, PARAMS
     * floats, color, life, which comes to 1 + 3×8 + 7×4 + 4 + 1 = 58 bytes.
     */
    public static void encode(FxPacket m, FriendlyByteBuf b) {
        b.writeByte(m.type);
        b.writeDouble(m.x);
        b.writeDouble(m.y);
        b.writeDouble(m.z);
        for (int i = 0; i < PARAMS; i++) {
            // Entries past PARAMS are dropped and missing ones go out as 0; for example, a
            // 3-element p sends p[0], p[1], p[2] and then four zeros.
            b.writeFloat(i < m.p.length ? m.p[i] : 0);
        }
        b.writeInt(m.color);
        b.writeByte(m.life);
    }

    public static FxPacket decode(FriendlyByteBuf b) {
        byte type = b.readByte();
        double x = b.readDouble();
        double y = b.readDouble();
        double z = b.readDouble();
        // The decoded array is always PARAMS long, so the renderer can index all seven slots even
        // when the sender supplied fewer values.
        float[] p = new float[PARAMS];
        for (int i = 0; i < PARAMS; i++) {
            p[i] = b.readFloat();
        }
        // Java evaluates constructor arguments left to right, so color is read before life,
        // matching the order in encode.
        return new FxPacket(type, x, y, z, p, b.readInt(), b.readByte());
    }

    public static void handle(FxPacket m, Supplier<NetworkEvent.Context> ctx) {
        // The nested lambda keeps FxRenderer out of reach on a dedicated server, where this
        // handler does nothing.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FxRenderer.add(m));
    }
}
