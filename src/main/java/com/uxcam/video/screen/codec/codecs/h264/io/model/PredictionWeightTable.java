/*
 * Plain holder whose first array index picks reference list 0 or 1; the two log2 denominators
 * scale the luma and chroma weights.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.model;

/**
 * Explicit weighted prediction of a slice, indexed [list][ref] for luma and [list][component][ref]
 * for chroma.
 */
public final class PredictionWeightTable
{
    public int luma_log2_weight_denom;
    public int chroma_log2_weight_denom;
    /**
     * Only the outer arrays exist up front; the per-reference arrays stay null until they are
     * filled for each list.
     */
    public int[][] luma_weight = new int[2][];
    public int[][] luma_offset = new int[2][];
    public int[][][] chroma_weight = new int[2][2][];
    public int[][][] chroma_offset = new int[2][2][];
}
