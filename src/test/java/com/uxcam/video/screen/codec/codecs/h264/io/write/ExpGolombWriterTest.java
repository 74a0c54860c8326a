/*
 * Writes one element of each kind through ExpGolombWriter into a BitWriter over an 8-byte buffer
 * and compares the resulting bits, as a string, with the expected encoding.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.write;

import static org.junit.Assert.assertEquals;

import com.uxcam.video.screen.codec.common.io.BitWriter;
import java.nio.ByteBuffer;
import org.junit.Test;

public class ExpGolombWriterTest
{
    static String bits(ByteBuffer buf)
    {
        StringBuilder sb = new StringBuilder();
        // Only bytes up to the buffer's position count, so unwritten bytes never show.
        for (int i = 0; i < buf.position(); i++)
        {
            // ORing with 0x100 gives nine digits, so substring(1) keeps leading zeros: 5 becomes
            // "100000101", then "00000101".
            sb.append(Integer.toBinaryString(buf.get(i) & 0xff | 0x100).substring(1));
        }
        return sb.toString();
    }

    @Test
    public void writesCodesFlagsBitsAndStopBit()
    {
        ByteBuffer buf = ByteBuffer.allocate(8);
        BitWriter writer = new BitWriter(buf);
        ExpGolombWriter.writeUe(writer, 4);
        ExpGolombWriter.writeSe(writer, -1);
        ExpGolombWriter.writeFlag(writer, true);
        ExpGolombWriter.writeBits(writer, 0b101, 3);
        ExpGolombWriter.writeTrailingBits(writer);
        // ue(4) se(-1) flag bits stop, then zeros to the byte end
        assertEquals("00101" + "011" + "1" + "101" + "1" + "000", bits(buf));
    }
}
