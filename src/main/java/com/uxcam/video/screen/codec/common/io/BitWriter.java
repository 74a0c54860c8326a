/*
 * Collects bits in curByte, filling from bit 7 down, and puts each byte into the buffer when its
 * eighth bit arrives. flush must be called at the end to write a last partial byte.
 */
package com.uxcam.video.screen.codec.common.io;

import java.nio.ByteBuffer;

/**
 * Writes bits most significant first into a byte buffer, one byte at a time.
 */
public final class BitWriter
{
    private final ByteBuffer buf;
    private int curByte;
    private int curBit;

    public BitWriter(ByteBuffer buf)
    {
        this.buf = buf;
    }

    public void write1Bit(int bit)
    {
        // Only the lowest bit of the argument counts, so writeNBit can pass value >> i without
        // masking it.
        curByte |= (bit & 1) << (7 - curBit);
        if (++curBit == 8)
        {
            flush();
        }
    }

    /**
     * Writes the low n bits of value, most significant first.
     */
    public void writeNBit(int value, int n)
    {
        // For example, writeNBit(5, 3) writes 1, 0, 1 from a fresh byte; followed by flush, it
        // puts 0xA0 into the buffer.
        for (int i = n - 1; i >= 0; i--)
        {
            write1Bit(value >> i);
        }
    }

    /**
     * Puts a partly written byte into the buffer, its unwritten low bits left zero.
     */
    public void flush()
    {
        if (curBit > 0)
        {
            buf.put((byte) curByte);
            curByte = 0;
            curBit = 0;
        }
    }
}
