/*
 * Writes two H.264 slice-header parts from values already built: the prediction weight table for
 * one reference list and the reference picture list modification pairs, all through
 * ExpGolombWriter.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.write;

import com.uxcam.video.screen.codec.common.io.BitWriter;
import com.uxcam.video.screen.codec.common.model.ChromaFormat;
import com.uxcam.video.screen.codec.codecs.h264.io.model.SliceHeader;

public final class WeightTableWriter
{

    public static void writePredWeightTable(SliceHeader sh, BitWriter writer, int list)
    {
        // Default weights are 1 shifted left by the log2 denominator, e.g. denominator 5 gives 32;
        // an entry equal to the default with zero offset is sent as a single 0 flag.
        int lumaDefaultW = 1 << sh.pred_weight_table.luma_log2_weight_denom;
        int chromaDefaultW = 1 << sh.pred_weight_table.chroma_log2_weight_denom;

        // The luma weight array for this list sets the entry count; the luma offset array and both
        // chroma arrays must have at least as many entries.
        for (int i = 0; i < sh.pred_weight_table.luma_weight[list].length; i++)
        {
            boolean present = sh.pred_weight_table.luma_weight[list][i] != lumaDefaultW || sh.pred_weight_table.luma_offset[list][i] != 0;
            ExpGolombWriter.writeFlag(writer, present);
            if (present)
            {
                ExpGolombWriter.writeSe(writer, sh.pred_weight_table.luma_weight[list][i]);
                ExpGolombWriter.writeSe(writer, sh.pred_weight_table.luma_offset[list][i]);
            }
            // Monochrome streams carry no chroma flag at all; otherwise one flag covers both
            // chroma components, and if any of the four values differs from its default, all four
            // are written, weight then offset for component 0 and then 1.
            if (sh.sps.chroma_format_idc != ChromaFormat.MONOCHROME)
            {
                present = sh.pred_weight_table.chroma_weight[list][0][i] != chromaDefaultW ||
                        sh.pred_weight_table.chroma_offset[list][0][i] != 0 ||
                        sh.pred_weight_table.chroma_weight[list][1][i] != chromaDefaultW ||
                        sh.pred_weight_table.chroma_offset[list][1][i] != 0;
                ExpGolombWriter.writeFlag(writer, present);
                if (present)
                {
                    for (int j = 0; j < 2; j++)
                    {
                        ExpGolombWriter.writeSe(writer, sh.pred_weight_table.chroma_weight[list][j][i]);
                        ExpGolombWriter.writeSe(writer, sh.pred_weight_table.chroma_offset[list][j][i]);
                    }
                }
            }
        }
    }

    /**
     * Writes nothing for null. Otherwise it writes each pair modifications[0][i],
     * modifications[1][i], so modifications[1] must be at least as long as modifications[0]. The
     * trailing 3 is the H.264 value that ends the modification list.
     */
    public static void writeRefPicList(int[][] modifications, BitWriter wr)
    {
        if (modifications != null)
        {
            for (int i = 0; i < modifications[0].length; i++)
            {
                ExpGolombWriter.writeUe(wr, modifications[0][i]);
                ExpGolombWriter.writeUe(wr, modifications[1][i]);
            }
            ExpGolombWriter.writeUe(wr, 3);
        }
    }
}
