/*
 * Links a slice to its sequence parameter set and its prediction weight table.
 */
package com.uxcam.video.screen.codec.codecs.h264.io.model;

public final class SliceHeader
{
    public SeqParameterSet sps;
    public PredictionWeightTable pred_weight_table;
}
