/*
 * Builds a bare SliceHeader whose weight table has luma denominator 1. It writes that table and
 * then a reference list modification into one BitWriter, and compares the bits using
 * ExpGolombWriterTest.bits. A reference whose weights and offsets equal the defaults costs only a
 * 0 flag.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.write;

import static com.uxcam.video.screen.codec.codecs.h264.io.write.ExpGolombWriterTest.bits;
import static org.junit.Assert.assertEquals;

import com.uxcam.video.screen.codec.codecs.h264.io.model.PredictionWeightTable;
import com.uxcam.video.screen.codec.codecs.h264.io.model.SeqParameterSet;
import com.uxcam.video.screen.codec.codecs.h264.io.model.SliceHeader;
import com.uxcam.video.screen.codec.common.io.BitWriter;
import com.uxcam.video.screen.codec.common.model.ChromaFormat;
import java.nio.ByteBuffer;
import org.junit.Test;

public class WeightTableWriterTest
{
    private static SliceHeader header(ChromaFormat format)
    {
        SliceHeader sh = new SliceHeader();
        sh.sps = new SeqParameterSet();
        // The chroma format decides whether a chroma flag follows each luma flag.
        sh.sps.chroma_format_idc = format;
        sh.pred_weight_table = new PredictionWeightTable();
        // Default weights: luma 1 << 1 = 2, chroma 1 << 0 = 1
        sh.pred_weight_table.luma_log2_weight_denom = 1;
        return sh;
    }

    @Test
    public void writesWeightTableAndRefListModification()
    {
        SliceHeader sh = header(ChromaFormat.YUV420P);
        PredictionWeightTable pwt = sh.pred_weight_table;
        // Only index 1 of each array is filled, matching the 1 passed to writePredWeightTable
        // below.
        pwt.luma_weight[1] = new int[] {2, 1};
        pwt.luma_offset[1] = new int[] {0, -1};
        pwt.chroma_weight[1] = new int[][] {{1, 1}, {1, 2}};
        pwt.chroma_offset[1] = new int[][] {{0, 0}, {0, 0}};
        ByteBuffer buf = ByteBuffer.allocate(8);
        BitWriter writer = new BitWriter(buf);
        WeightTableWriter.writePredWeightTable(sh, writer, 1);
        WeightTableWriter.writeRefPicList(new int[][] {{0}, {2}}, writer);
        // The writes come to 29 bits; flush pads them with zeros to 32 bits, which gives the
        // trailing "000".
        writer.flush();
        assertEquals("0" + "0" // ref 0: luma and chroma at the defaults
                + "1" + "010" + "011" // ref 1 luma: se(1) se(-1)
                + "1" + "010" + "1" + "00100" + "1" // ref 1 chroma: U se(1) se(0), V se(2) se(0)
                + "1" + "011" + "00100" // ue(0) ue(2), end ue(3)
                + "000", bits(buf));
    }

    @Test
    public void monochromeHasNoChromaFlagAndNullListWritesNothing()
    {
        SliceHeader sh = header(ChromaFormat.MONOCHROME);
        // Weight 2 and offset 0 equal the defaults, so this reference writes just a single 0 flag.
        sh.pred_weight_table.luma_weight[0] = new int[] {2};
        sh.pred_weight_table.luma_offset[0] = new int[] {0};
        ByteBuffer buf = ByteBuffer.allocate(8);
        BitWriter writer = new BitWriter(buf);
        WeightTableWriter.writePredWeightTable(sh, writer, 0);
        WeightTableWriter.writeRefPicList(null, writer);
        writer.flush();
        // That single flag, with no chroma flag and nothing for the null list, is padded out to
        // one zero byte.
        assertEquals("00000000", bits(buf));
    }
}
