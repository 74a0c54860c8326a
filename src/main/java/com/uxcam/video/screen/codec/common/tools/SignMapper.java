/*
 * Stateless helper mapping a signed integer to its se(v) code number: positive values go to odd
 * codes, zero and negatives to even ones.
 */
package com.uxcam.video.screen.codec.common.tools;

public final class SignMapper
{

    /**
     * Maps a signed value to the code number of se(v): 0, 1, -1, 2, -2 give 0, 1, 2, 3, 4.
     */
    public static int mapSigned(int value)
    {
        return value > 0 ? 2 * value - 1 : -2 * value;
    }
}
