/*
 * Writes H.264 bitstream elements through a BitWriter: unsigned and signed Exp-Golomb codes, raw
 * bits, single flags and the trailing stop bit.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.write;

import com.uxcam.video.screen.codec.common.io.BitWriter;
import com.uxcam.video.screen.codec.common.tools.SignMapper;

public final class ExpGolombWriter
{

    public static void writeUe(BitWriter writer, int value)
    {
        int length = 0;
        int tmp;
        // Grows length while the value is at least tmp + 2^length, keeping tmp = 2^length - 1; for
        // 5 this ends at length 2, tmp 3, giving 00, then 1, then 2 in two bits: 00110.
        for (tmp = 0; length < 15 && value >= tmp + (1 << length); ++length)
        {
            tmp += 1 << length;
        }
        // No length below 15 fits the value: fall back to zero
        if (length == 15)
        {
            length = 0;
        }

        writer.writeNBit(0, length);

        writer.write1Bit(1);
        writer.writeNBit(value - tmp, length);
    }

    public static void writeSe(BitWriter writer, int value)
    {
        writeUe(writer, SignMapper.mapSigned(value));
    }

    public static void writeTrailingBits(BitWriter writer)
    {
        writer.write1Bit(1);
        writer.flush();
    }

    public static void writeBits(BitWriter writer, long value, int count)
    {
        for (int i = 0; i < count; i++)
        {
            // Most significant bit first: value 5 with count 3 writes 1, 0, 1.
            writer.write1Bit((int) (value >> (count - i - 1)) & 1);
        }
    }

    public static void writeFlag(BitWriter writer, boolean flag)
    {
        writer.write1Bit(flag ? 1 : 0);
    }
}
