// Plain stand-in for net.minecraft.network.FriendlyByteBuf, written for this project.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** A growable byte buffer, written at its end and read from its start (big-endian, as the game's). */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    /**
     * The game's buffer wraps a Netty ByteBuf passed to its constructor; this one owns a byte
     * array that doubles when a write finds it full.
     */
    public FriendlyByteBuf() {
    }

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int take() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++] & 0xFF;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int v) {
        put(v);
        return this;
    }

    public byte readByte() {
        return (byte) take();
    }

    public FriendlyByteBuf writeShort(int v) {
        put(v >> 8);
        put(v);
        return this;
    }

    public short readShort() {
        return (short) (take() << 8 | take());
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int s = 24; s >= 0; s -= 8) put(v >> s);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | take();
        return v;
    }

    public FriendlyByteBuf writeLong(long v) {
        for (int s = 56; s >= 0; s -= 8) put((int) (v >> s));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = v << 8 | take();
        return v;
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            put(v & 0x7F | 0x80);
            v >>>= 7;
        }
        put(v);
        return this;
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            int b = take();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException here and never checks the encoded byte count; the game
        // throws EncoderException and also rejects more than three UTF-8 bytes per allowed
        // character.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // The game throws Netty's DecoderException for a bad length or an overlong string, not
        // IllegalArgumentException.
        if (len > maxLength * 3 || len > readableBytes()) throw new IllegalArgumentException("The received encoded string buffer length is not valid: " + len);
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** Writes the tag, or a lone 0 for null. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        writeByte(Tag.TAG_COMPOUND);
        writeTag(tag);
        return this;
    }

    /**
     * Nothing limits the tag's size here; the game counts bytes read against a cap and wraps a
     * non-compound root's error in an EncoderException.
     */
    public CompoundTag m_130260_() {
        int type = take();
        if (type == 0) return null;
        if (type != Tag.TAG_COMPOUND) throw new IllegalStateException("Root tag must be a compound, got " + type);
        return (CompoundTag) readTag(type);
    }

    private void writeUtf(String s) {
        // Keys and tag strings get a VarInt length and standard UTF-8 here; the game's NBT uses
        // DataOutput.writeUTF, with a two-byte length and modified UTF-8.
        m_130072_(s, Short.MAX_VALUE);
    }

    private void writeTag(Tag tag) {
        switch (tag.m_7060_()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) tag).m_7063_());
            case Tag.TAG_SHORT -> writeShort(((NumericTag) tag).m_7053_());
            case Tag.TAG_INT -> writeInt(((NumericTag) tag).m_7047_());
            case Tag.TAG_LONG -> writeLong(((NumericTag) tag).m_7046_());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) tag).m_7057_());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) tag).m_7061_());
            case Tag.TAG_STRING -> writeUtf(tag.m_7916_());
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                writeByte(list.m_7264_());
                writeInt(list.size());
                for (Tag t : list) writeTag(t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.m_128431_()) {
                    Tag t = c.m_128423_(key);
                    writeByte(t.m_7060_());
                    writeUtf(key);
                    writeTag(t);
                }
                writeByte(0);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).m_128648_();
                writeInt(a.length);
                for (int v : a) writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).m_128851_();
                writeInt(a.length);
                for (long v : a) writeLong(v);
            }
            // Byte-array tags (id 7) fall here and throw; the game writes and reads them.
            default -> throw new IllegalArgumentException("Unknown tag type " + tag.m_7060_());
        }
    }

    private Tag readTag(int type) {
        switch (type) {
            case Tag.TAG_BYTE -> {
                return new NumericTag(Tag.TAG_BYTE, readByte());
            }
            case Tag.TAG_SHORT -> {
                return new NumericTag(Tag.TAG_SHORT, readShort());
            }
            case Tag.TAG_INT -> {
                return new NumericTag(Tag.TAG_INT, readInt());
            }
            case Tag.TAG_LONG -> {
                return new NumericTag(Tag.TAG_LONG, readLong());
            }
            case Tag.TAG_DOUBLE -> {
                return new NumericTag(Tag.TAG_DOUBLE, readDouble());
            }
            case Tag.TAG_FLOAT -> {
                return FloatTag.m_128566_(readFloat());
            }
            case Tag.TAG_STRING -> {
                return StringTag.m_129297_(m_130136_(Short.MAX_VALUE));
            }
            case Tag.TAG_LIST -> {
                int elementType = take();
                int n = readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readTag(elementType));
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (int t = take(); t != 0; t = take()) {
                    String key = m_130136_(Short.MAX_VALUE);
                    c.m_128365_(key, readTag(t));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[readInt()];
                for (int i = 0; i < a.length; i++) a[i] = readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = new long[readInt()];
                for (int i = 0; i < a.length; i++) a[i] = readLong();
                return new LongArrayTag(a);
            }
            default -> throw new IllegalArgumentException("Unknown tag type " + type);
        }
    }
}
